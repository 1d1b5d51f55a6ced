/*
 * Fragment subclass that, once its view exists, looks up the pager in the inflated layout, stores
 * it in the base class field and then calls initialize(). onCreateView saves the root in
 * contentView_, and findViewById searches only that tree, so the binding in onViewCreated works
 * only after onCreateView has set it. Instances come from builder().build(), which attaches an
 * empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galteren.android.core.R;
import com.galteren.android.core.video.widget.ViewPagerWithEnableDisable;

/**
 * Subclass that binds the pager of EcTranscriptFragment and calls its after-views method.
 */
public final class EcTranscriptFragment_
    extends EcTranscriptFragment
{

    /**
     * Root view saved by onCreateView; it is null until then, and findViewById returns null while
     * it is.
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
        // The cast throws ClassCastException if the id names another view type; an id missing from
        // the layout leaves the field null without error.
        ecTranscriptPager = ((ViewPagerWithEnableDisable) findViewById(R.id.ecTranscriptPager));
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply the view; the layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_transcript_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcTranscriptFragment_.FragmentBuilder_ builder() {
        return new EcTranscriptFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcTranscriptFragment build() {
            EcTranscriptFragment_ fragment_ = new EcTranscriptFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
