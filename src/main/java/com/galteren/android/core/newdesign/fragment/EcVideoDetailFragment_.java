/*
 * Fragment subclass that, after view creation, looks up the container, duration, view count and
 * difficulty views in the inflated layout and assigns them to base class fields. It then runs
 * initializeUi() followed by showLoadingUi(). contentView_ is filled in onCreateView and is the
 * only tree findViewById searches. builder().build() returns a new instance carrying an empty
 * argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Subclass that binds the detail views of EcVideoDetailFragment, then calls its after-views
 * methods in declaration order.
 */
public final class EcVideoDetailFragment_
    extends EcVideoDetailFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // All five fields are assigned before the two calls below, so those calls can read them;
        // an id absent from the layout leaves its field null, and a wrong view type throws
        // ClassCastException.
        ecVideoDetailContainer = ((ViewGroup) findViewById(R.id.ecVideoDetailContainer));
        ecVideoDetailDuration = ((TextView) findViewById(R.id.ecVideoDetailDuration));
        ecVideoDetailViews = ((TextView) findViewById(R.id.ecVideoDetailViews));
        ecVideoDetailDifficultyText = ((TextView) findViewById(R.id.ecVideoDetailDifficultyText));
        ecVideoDetailDifficultyIcon = ((ImageView) findViewById(R.id.ecVideoDetailDifficultyIcon));
        initializeUi();
        // Called after initializeUi(), and again each time the view is recreated.
        showLoadingUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation with attachToRoot false happens only if the superclass returns null; the
        // fragment's container then adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_detail_fragment, container, false);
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

    public static EcVideoDetailFragment_.FragmentBuilder_ builder() {
        return new EcVideoDetailFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoDetailFragment build() {
            EcVideoDetailFragment_ fragment_ = new EcVideoDetailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
