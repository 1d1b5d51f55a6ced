/*
 * Fragment subclass that, in onCreate, reads three localized strings into base class fields. After
 * view creation it binds the word texts, dismiss buttons, containers, phoneme scroller and speaker
 * icon, and wires the speaker and both dismiss buttons to base class handlers. The strings are set
 * before the base onCreate runs, and the views after the base onViewCreated runs. No after-views
 * method of the base class is called.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Subclass that loads the strings of EcWordStudyCardFragment and binds its views and clicks.
 */
public final class EcWordStudyCardFragment_
    extends EcWordStudyCardFragment
{

    private View contentView_;

    /**
     * Needs an attached Activity. getActivity() is called before super.onCreate, which the
     * Fragment lifecycle allows because onAttach precedes onCreate; if it returned null, this line
     * would throw NullPointerException.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // The strings are read from the Activity's resources, so they follow its current locale
        // and configuration; they are read again each time onCreate runs, for example after
        // recreation.
        next = resources_.getString(R.string.next);
        quiz_continue = resources_.getString(R.string.quiz_continue);
        play_myagain = resources_.getString(R.string.play_myagain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecWordTitle = ((TextView) findViewById(R.id.ecWordTitle));
        ecWordPartOfSpeech = ((TextView) findViewById(R.id.ecWordPartOfSpeech));
        ecWordDefinition = ((TextView) findViewById(R.id.ecWordDefinition));
        ecWordLocalizedDefinition = ((TextView) findViewById(R.id.ecWordLocalizedDefinition));
        ecWordExample = ((TextView) findViewById(R.id.ecWordExample));
        // An id absent from the layout leaves its field null; a mismatched view type throws
        // ClassCastException.
        ecDismissStudyCard = ((Button) findViewById(R.id.ecDismissStudyCard));
        ecDismissStudyCard_next = ((Button) findViewById(R.id.ecDismissStudyCard_next));
        ecStudyCardContainer = ((ViewGroup) findViewById(R.id.ecStudyCardContainer));
        ecPhonemesContainer = ((LinearLayout) findViewById(R.id.ecPhonemesContainer));
        ecPhonemesScrollView = ((HorizontalScrollView) findViewById(R.id.ecPhonemesScrollView));
        ecWordSpeaker = ((ImageView) findViewById(R.id.ecWordSpeaker));
        // Listeners are attached only to views that are found; a missing button silently gets no
        // click handling.
        View view = findViewById(R.id.ecWordSpeaker);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcWordStudyCardFragment_.this.wordAudioClicked();
                }

            });
        }
        view = findViewById(R.id.ecDismissStudyCard);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcWordStudyCardFragment_.this.dismissStudyCard();
                }

            });
        }
        view = findViewById(R.id.ecDismissStudyCard_next);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcWordStudyCardFragment_.this.dismissStudyCard_next();
                }

            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_word_study_card_fragment, container, false);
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

    public static EcWordStudyCardFragment_.FragmentBuilder_ builder() {
        return new EcWordStudyCardFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcWordStudyCardFragment build() {
            // The builder offers no setters, so the fragment always starts with an empty argument
            // Bundle.
            EcWordStudyCardFragment_ fragment_ = new EcWordStudyCardFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
