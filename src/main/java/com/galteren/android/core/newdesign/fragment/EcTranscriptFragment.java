package com.galteren.android.core.newdesign.fragment;

import android.inputmethodservice.Keyboard;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.activity.EcVideoPlayerActivity;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptBoxedTextTouchedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLayoutMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLineKeyEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.util.EcDistractorLetterGenerator;
import com.galteren.android.core.newdesign.widgets.EcLearnModeBoxedText;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.galteren.android.core.video.widget.ViewPagerWithEnableDisable;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The player's transcript: a pager with one line transcript per line of the activity, kept on the
 * line that plays. In learn mode it takes the keyboard's keys into the letter boxes of the featured
 * word being answered and checks the answer.
 */
@EFragment(resName = "ec_transcript_fragment")
public class EcTranscriptFragment extends EcBaseFragment {

    @ViewById
    ViewPagerWithEnableDisable ecTranscriptPager;

    private EcDialog ecDialog;
    private EcConstants.ActivityType activityType;
    private long courseId = -1;
    private List<EcLine> lines = new ArrayList<EcLine>();
    private TranscriptPagerAdapter pagerAdapter;
    private final BoxedTextManager boxedTextManager = new BoxedTextManager();
    /** View ids of featured words, by "lineIndex:wordId", and the line of each id. */
    private final Map<String, Integer> viewIds = new HashMap<String, Integer>();
    private final SparseIntArray viewIdLines = new SparseIntArray();
    private final EcDistractorLetterGenerator distractorLetterGenerator = new EcDistractorLetterGenerator();
    private boolean typingInLearnMode;
    private int typingViewId = View.NO_ID;

    @AfterViews
    protected void initialize() {
        ecTranscriptPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new EcTranscriptPageSelectedEvent(position));
            }
        });
    }

    /**
     * Builds the pages on the first load; the player holds one dialog and activity, so a later
     * load of it keeps them. Then reports ready to the player.
     */
    public void onEventMainThread(EcVideoPlayerUpdateUiEvent event) {
        ecDialog = event.getEcDialog();
        activityType = event.getActivityType();
        courseId = event.getCourseId();
        if (pagerAdapter == null) {
            lines = getLines();
            pagerAdapter = new TranscriptPagerAdapter(getFragmentManager());
            ecTranscriptPager.setAdapter(pagerAdapter);
        }
        sendFragmentReady(event.getDialogLoadTimestamp(), getName());
    }

    /**
     * The lines of the activity, chosen as the player chooses them.
     */
    private List<EcLine> getLines() {
        List<EcLine> activityLines;
        boolean featuredOnly = activityType == EcConstants.ActivityType.DIALOG_LEARN
                || (activityType == EcConstants.ActivityType.DIALOG_SPEAK && new Preferences(getActivity()).getSpeakFeaturedLinesOnly());
        if (!featuredOnly) {
            activityLines = ecDialog.getLines();
        } else if (courseId != -1 && !ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
            activityLines = ecDialog.getCourseFeaturedLines(courseId);
        } else {
            activityLines = ecDialog.getFeaturedLines();
        }
        return activityLines != null ? activityLines : new ArrayList<EcLine>();
    }

    public void onEventMainThread(EcVideoPlayNextLineEvent event) {
        showLine(event.getLineIndex(), true);
    }

    public void onEventMainThread(EcVideoPlayerUpdateTranscriptEvent event) {
        showLine(event.getLineIndex(), false);
    }

    private void showLine(int lineIndex, boolean smoothScroll) {
        if (pagerAdapter != null && lineIndex >= 0 && lineIndex < pagerAdapter.getCount()
                && ecTranscriptPager.getCurrentItem() != lineIndex) {
            ecTranscriptPager.setCurrentItem(lineIndex, smoothScroll);
        }
    }

    /**
     * The transcript of the line on screen.
     */
    public EcLineTranscriptFragment getLineTranscriptFragment() {
        return pagerAdapter != null ? pagerAdapter.getFragment(ecTranscriptPager.getCurrentItem()) : null;
    }

    public boolean isTypingInLearnMode() {
        return typingInLearnMode;
    }

    /**
     * A view id of its own for a featured word of a line, the same on every call.
     */
    public int getViewId(long wordId, int lineIndex) {
        String key = lineIndex + ":" + wordId;
        Integer viewId = viewIds.get(key);
        if (viewId == null) {
            viewId = ((EcVideoPlayerActivity) getActivity()).findUnusedId(R.id.ecTranscriptPager);
            viewIds.put(key, viewId);
            viewIdLines.put(viewId, lineIndex);
        }
        return viewId;
    }

    public BoxedTextManager getBoxedTextManager() {
        return boxedTextManager;
    }

    /**
     * The keyboard now types into the boxes of the featured word with this view id, from empty.
     */
    public void learnModeTextEntry(int viewId) {
        List<EcLearnModeBoxedText> parts = boxedTextManager.getFeaturedWord(viewId);
        if (parts == null) {
            return;
        }
        typingViewId = viewId;
        typingInLearnMode = true;
        for (EcLearnModeBoxedText part : parts) {
            part.reset();
        }
    }

    /**
     * The letters the keyboard offers for a word: its own letters, then a few wrong ones.
     */
    public String getWordWithDistractors(EcWord ecWord) {
        StringBuilder letters = new StringBuilder();
        for (char c : ecWord.getOrthography().toUpperCase(Locale.US).toCharArray()) {
            if (Character.isLetter(c) && letters.indexOf(String.valueOf(c)) < 0) {
                letters.append(c);
            }
        }
        return letters + distractorLetterGenerator.generateDistractorLetters(letters.toString());
    }

    /**
     * A touched box of an unanswered word opens the keyboard on its line.
     */
    public void boxedTextTouched(EcLearnModeBoxedText boxedText) {
        EventBus.getDefault().post(new EcTranscriptBoxedTextTouchedEvent(viewIdLines.get(boxedText.getId())));
    }

    public void onEventMainThread(EcKeyboardEvent event) {
        List<EcLearnModeBoxedText> parts = typingInLearnMode ? boxedTextManager.getFeaturedWord(typingViewId) : null;
        if (parts == null) {
            return;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == Keyboard.KEYCODE_DELETE) {
            for (int i = parts.size() - 1; i >= 0 && !parts.get(i).deleteLetter(); i--) {
            }
        } else if (keyCode == EcKeyboardUtils.KEYCODE_RETURN) {
            submitAnswer(parts);
        } else {
            char letter = EcKeyboardUtils.getKeyLetter(keyCode);
            if (letter != EcKeyboardUtils.NO_LETTER) {
                for (int i = 0; i < parts.size() && !parts.get(i).typeLetter(letter); i++) {
                }
            }
        }
    }

    /**
     * Checks a fully typed word: shows which letters are right, closes the keyboard and posts the
     * answer. A right answer also redraws the transcripts from the progress it leaves.
     */
    private void submitAnswer(List<EcLearnModeBoxedText> parts) {
        StringBuilder answer = new StringBuilder();
        boolean correct = true;
        for (EcLearnModeBoxedText part : parts) {
            if (!part.isFilled()) {
                return;
            }
            if (answer.length() > 0) {
                answer.append(' ');
            }
            answer.append(part.getTypedText());
            correct &= part.isCorrect();
        }
        for (EcLearnModeBoxedText part : parts) {
            part.showLetterStatus();
            part.setCompleted(correct);
        }
        typingInLearnMode = false;
        EcLearnModeBoxedText first = parts.get(0);
        int lineIndex = viewIdLines.get(typingViewId);
        EcConstants.LearnedWordState state = correct ? EcConstants.LearnedWordState.CORRECT : EcConstants.LearnedWordState.INCORRECT;
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new EcTranscriptLineKeyEvent(lineIndex, EcKeyboardUtils.KEYCODE_RETURN));
        eventBus.post(new EcLearnAnswerEvent(first.getEcLine(), first.getEcWord(), answer.toString(),
                correct ? null : answer.toString(), lineIndex, state.getValue()));
        if (correct) {
            eventBus.post(new EcTranscriptUpdateUiEvent());
        }
    }

    public void onEventMainThread(EcKeyboardDismissEvent event) {
        typingInLearnMode = false;
        EventBus.getDefault().post(new EcKeyboardHideEvent());
    }

    /**
     * The keyboard is gone: typing ends and the transcript goes back in place.
     */
    public void onEventMainThread(EcKeyboardHideEvent event) {
        typingInLearnMode = false;
        EventBus.getDefault().post(new EcTranscriptLayoutMoveEvent(0));
    }

    /**
     * Lifts the transcript above the keyboard.
     */
    public void onEventMainThread(EcTranscriptMoveEvent event) {
        EventBus.getDefault().post(new EcTranscriptLayoutMoveEvent(-event.getMovementHeight()));
    }

    /**
     * Once the answer's label has faded, the status of the word is passed on.
     */
    public void onEventMainThread(EcVideoStatusAnimationEndEvent event) {
        EventBus.getDefault().post(new EcVideoStatusUpdateEvent(event.getEcWord(), event.getLineIndex(), event.getWordState()));
    }

    /**
     * The letter boxes of each featured word, by the word's view id.
     */
    public static class BoxedTextManager {

        private final SparseArray<List<EcLearnModeBoxedText>> featuredWords = new SparseArray<List<EcLearnModeBoxedText>>();

        /** Registers the boxes of a word, replacing those of an earlier drawing. */
        public void addFeaturedWord(int viewId, List<EcLearnModeBoxedText> boxedTexts) {
            featuredWords.put(viewId, boxedTexts);
        }

        List<EcLearnModeBoxedText> getFeaturedWord(int viewId) {
            return featuredWords.get(viewId);
        }
    }

    /**
     * One line transcript per line. The pages are the activity's own fragments, added to the pager
     * by the activity's fragment manager.
     */
    private class TranscriptPagerAdapter extends FragmentPagerAdapter {

        private final SparseArray<EcLineTranscriptFragment> fragments = new SparseArray<EcLineTranscriptFragment>();

        TranscriptPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return EcLineTranscriptFragment.newInstance(ecDialog, lines.get(position), activityType, position, courseId);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            EcLineTranscriptFragment fragment = (EcLineTranscriptFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return lines.size();
        }

        EcLineTranscriptFragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
