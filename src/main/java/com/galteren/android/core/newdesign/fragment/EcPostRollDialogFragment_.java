/*
 * Extends EcPostRollDialogFragment. onCreate first loads three background colours and the rotate
 * and scale animations into superclass fields. onCreateView stores whatever view the superclass
 * returns, with no fallback layout and no view binding. findViewById searches that stored view and
 * returns null when there is none.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.galteren.android.core.R;

/**
 * Subclass that loads the colours and animations of EcPostRollDialogFragment; the dialog builds its
 * own views.
 */
public final class EcPostRollDialogFragment_
    extends EcPostRollDialogFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Loads three background colours, one each for watch, learn and speak, as resolved ints
        // for the superclass to choose among.
        watch_postroll_background = resources_.getColor(R.color.watch_postroll_background);
        learn_postroll_background = resources_.getColor(R.color.learn_postroll_background);
        speak_postroll_background = resources_.getColor(R.color.speak_postroll_background);
        ec_postroll_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_rotate);
        ec_postroll_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_scale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Colours and animations are ready before super.onCreate runs, so the superclass can use
        // them during creation.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null from the superclass is stored as is, so later findViewById calls on this fragment
        // return null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcPostRollDialogFragment_.FragmentBuilder_ builder() {
        return new EcPostRollDialogFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * Instances start with an empty argument bundle.
         */
        public EcPostRollDialogFragment build() {
            EcPostRollDialogFragment_ fragment_ = new EcPostRollDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
