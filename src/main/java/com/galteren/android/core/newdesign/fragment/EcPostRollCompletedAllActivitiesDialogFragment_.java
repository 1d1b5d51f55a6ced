/*
 * Extends EcPostRollCompletedAllActivitiesDialogFragment. onCreate first loads the rotate and
 * scale animations into superclass fields. onCreateView inflates
 * ec_post_roll_fragment_completed_all_activities unless the superclass gives a view. onViewCreated
 * binds the close and share buttons, the background, the sparkle layout and the text views, sends
 * close clicks to closeButtonClicked, and then calls initializeUi. FragmentBuilder_ creates
 * instances with empty arguments.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Subclass that loads the animations of EcPostRollCompletedAllActivitiesDialogFragment, binds its
 * views and close click, then calls its after-views method.
 */
public final class EcPostRollCompletedAllActivitiesDialogFragment_
    extends EcPostRollCompletedAllActivitiesDialogFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Each onCreate loads fresh animation objects, so this fragment's animation state is kept
        // apart from other fragments.
        ec_postroll_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_rotate);
        ec_postroll_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_scale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The animations are set before super.onCreate, so they already exist while the superclass
        // is created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        btnClose = ((Button) findViewById(R.id.btnClose));
        btnFacebook = ((ImageButton) findViewById(R.id.btnFacebook));
        post_roll_bg = ((ImageView) findViewById(R.id.post_roll_bg));
        ec_sparkle = ((RelativeLayout) findViewById(R.id.ec_sparkle));
        postroll_msg1 = ((TextView) findViewById(R.id.postroll_msg1));
        postroll_msg2 = ((TextView) findViewById(R.id.postroll_msg2));
        coin_points = ((TextView) findViewById(R.id.coin_points));
        shareIt = ((TextView) findViewById(R.id.shareIt));
        // The close button is looked up again only to attach the click; if it is missing, closing
        // through it is not wired.
        View view = findViewById(R.id.btnClose);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcPostRollCompletedAllActivitiesDialogFragment_.this.closeButtonClicked();
                }

            });
        }
        // initializeUi runs last, after every view field has been assigned from the inflated
        // layout.
        initializeUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens only when the superclass returns no view; attachToRoot is false
        // because the dialog fragment places the view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_post_roll_fragment_completed_all_activities, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has stored a view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcPostRollCompletedAllActivitiesDialogFragment_.FragmentBuilder_ builder() {
        return new EcPostRollCompletedAllActivitiesDialogFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Returns the subclass with the superclass as its declared type, carrying an empty
         * argument bundle.
         */
        public EcPostRollCompletedAllActivitiesDialogFragment build() {
            EcPostRollCompletedAllActivitiesDialogFragment_ fragment_ = new EcPostRollCompletedAllActivitiesDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
