/*
 * Extends EcLineTranscriptFragment. onCreate first loads four transcript colour lists and a
 * highlight colour into fields of the superclass. onCreateView inflates
 * ec_line_transcript_fragment unless the superclass supplies a view. onViewCreated binds the
 * transcript and translation views, wires the transcript click and calls initialize. setTranscript
 * is overridden to run the superclass version later through handler_, and a runtime exception from
 * it is logged instead of thrown.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.widget.FlowLayout;

/**
 * Subclass that loads the colours of EcLineTranscriptFragment, binds its views and click, and posts
 * setTranscript to handler_.
 */
public final class EcLineTranscriptFragment_
    extends EcLineTranscriptFragment
{

    private View contentView_;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * posted transcript updates run there.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate runs only on an attached fragment.
        Resources resources_ = getActivity().getResources();
        ec_transcript_green = resources_.getColorStateList(R.color.ec_transcript_green);
        ec_transcript_yellow = resources_.getColorStateList(R.color.ec_transcript_yellow);
        ec_transcript_red = resources_.getColorStateList(R.color.ec_transcript_red);
        ec_transcript_white = resources_.getColorStateList(R.color.ec_transcript_white);
        transcript_color_highlight = resources_.getColor(R.color.transcript_color_highlight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The colours are loaded before super.onCreate, so they can already be used while the
        // superclass is created.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecLineTranscriptText = ((FlowLayout) findViewById(R.id.ecLineTranscriptText));
        ecLineTranslationText = ((TextView) findViewById(R.id.ecLineTranslationText));
        // The transcript layout is fetched again only to attach the click; with no such view,
        // clicks are not wired.
        View view = findViewById(R.id.ecLineTranscriptText);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcLineTranscriptFragment_.this.transcriptTextClicked();
                }

            });
        }
        // initialize runs only after every view field is bound, so it can use them without null
        // checks.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fallback inflation uses attachToRoot false; the fragment manager attaches the
            // returned view.
            contentView_ = inflater.inflate(R.layout.ec_line_transcript_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Searches only the stored content view, and returns null until onCreateView has run.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcLineTranscriptFragment_.FragmentBuilder_ builder() {
        return new EcLineTranscriptFragment_.FragmentBuilder_();
    }

    @Override
    public void setTranscript() {
        // Callers return at once; the real transcript update runs on a later turn of the handler's
        // looper, after work already queued there.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // Outer.super.setTranscript() calls the superclass version directly; calling
                    // setTranscript() would reach this override again and post forever.
                    EcLineTranscriptFragment_.super.setTranscript();
                } catch (RuntimeException e) {
                    // The exception is logged and not rethrown, so a failed transcript update does
                    // not crash the looper thread.
                    Log.e("EcLineTranscriptFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcLineTranscriptFragment build() {
            // Instances start with an empty argument bundle.
            EcLineTranscriptFragment_ fragment_ = new EcLineTranscriptFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
