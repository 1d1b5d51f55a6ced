/*
 * Extends EcKeyboardFragment to fill its view fields from the inflated layout and to send
 * slow-speak clicks to slowSpeakClicked. onCreateView keeps the superclass's view or else inflates
 * ec_keyboard_fragment, and stores the result in contentView_. onViewCreated then binds the fields
 * through findViewById, which searches only that stored view. FragmentBuilder_ creates instances
 * with an empty argument bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galteren.android.core.R;
import com.galteren.android.core.video.widget.EcKeyboardView;

/**
 * Subclass that binds the keyboard views of EcKeyboardFragment and the slow-speak click.
 */
public final class EcKeyboardFragment_
    extends EcKeyboardFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ does nothing here, but it runs before super.onCreate so that any field setup would
        // be ready during the superclass's creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecKeyboard = ((EcKeyboardView) findViewById(R.id.ecKeyboard));
        ecKeyboardContainer = ((ViewGroup) findViewById(R.id.ecKeyboardContainer));
        ecKeyboardSlowSpeak = ((Button) findViewById(R.id.ecKeyboardSlowSpeak));
        ecKeyboardSlowSpeakContainer = ((ViewGroup) findViewById(R.id.ecKeyboardSlowSpeakContainer));
        // The slow-speak button is looked up again to attach the click; if the layout lacks it, no
        // listener is set.
        View view = findViewById(R.id.ecKeyboardSlowSpeak);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcKeyboardFragment_.this.slowSpeakClicked();
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only when the superclass returns no view. attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_keyboard_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Before onCreateView has stored a view this returns null, so binding that early would leave
     * every field null.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcKeyboardFragment_.FragmentBuilder_ builder() {
        return new EcKeyboardFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * The builder returns this subclass typed as the base class, so callers get the bound
         * version without naming it.
         */
        public EcKeyboardFragment build() {
            EcKeyboardFragment_ fragment_ = new EcKeyboardFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
