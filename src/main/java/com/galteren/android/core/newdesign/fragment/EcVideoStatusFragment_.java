/*
 * Fragment subclass that, once the view is created, looks up the status buttons, texts, time
 * labels, VU meter and container in the inflated layout and stores them in base class fields. It
 * then attaches click listeners that forward to the base class handlers. No base class method is
 * called after binding; only clicks reach it from here.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.video.widget.VUMeterView;

/**
 * Subclass that binds the status views of EcVideoStatusFragment and their clicks.
 */
public final class EcVideoStatusFragment_
    extends EcVideoStatusFragment
{

    /**
     * Root view kept from onCreateView; findViewById searches only this tree and returns null
     * before it is set, so every lookup depends on onCreateView having run first.
     */
    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // Each cast throws ClassCastException if the layout puts a different view type under that
        // id; an absent id leaves the field null without error.
        ecVideoStatusDictionary = ((Button) findViewById(R.id.ecVideoStatusDictionary));
        ecVideoStatusClosedCaption = ((Button) findViewById(R.id.ecVideoStatusClosedCaption));
        ecVideoStatusSpeakSmallCompare = ((Button) findViewById(R.id.ecVideoStatusSpeakSmallCompare));
        ecVideoStatusSpeakSmallRecord = ((Button) findViewById(R.id.ecVideoStatusSpeakSmallRecord));
        ecVideoStatusText = ((TextView) findViewById(R.id.ecVideoStatusText));
        ecVideoStatusCorrectText = ((TextView) findViewById(R.id.ecVideoStatusCorrectText));
        ecVideoStatusIncorrectText = ((TextView) findViewById(R.id.ecVideoStatusIncorrectText));
        ecVideoStatusStartTime = ((TextView) findViewById(R.id.ecVideoStatusStartTime));
        ecVideoStatusEndTime = ((TextView) findViewById(R.id.ecVideoStatusEndTime));
        ecSpeakResultMessage = ((TextView) findViewById(R.id.ecSpeakResultMessage));
        ecVideoStatusLearnTip = ((TextView) findViewById(R.id.ecVideoStatusLearnTip));
        ecVideoStatusVuMeter = ((VUMeterView) findViewById(R.id.ecVideoStatusVuMeter));
        statusContainer = ((RelativeLayout) findViewById(R.id.statusContainer));
        // Six listeners follow. The closed caption, dictionary, small record and small compare
        // buttons are also stored in fields, while the learn play and learn replay views are
        // looked up only for their clicks.
        View view = findViewById(R.id.ecVideoStatusClosedCaption);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.closedCaptionClicked();
                }

            });
        }
        // If the layout lacks this view, no listener is set and learnPlayClicked() is never
        // reached from here.
        view = findViewById(R.id.ecVideoStatusLearnPlay);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.learnPlayClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoStatusLearnReplay);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.learnReplayClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoStatusDictionary);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.dictionaryClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoStatusSpeakSmallRecord);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.smallRecordClicked();
                }

            });
        }
        view = findViewById(R.id.ecVideoStatusSpeakSmallCompare);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoStatusFragment_.this.smallCompareClicked();
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply the view; the layout is inflated only if it returns null, with
        // attachToRoot false so the fragment's container attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_status_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after super.onViewCreated, so the base class still sees the fields unset
        // during that call.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcVideoStatusFragment_.FragmentBuilder_ builder() {
        return new EcVideoStatusFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoStatusFragment build() {
            // Returned as the base type, but the instance is this subclass, so the bindings above
            // take effect.
            EcVideoStatusFragment_ fragment_ = new EcVideoStatusFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
