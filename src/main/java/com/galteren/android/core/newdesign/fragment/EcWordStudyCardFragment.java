/*
 * Shows a study card for one word when an EcShowWordStudyCardEvent arrives: it fills the title,
 * part of speech, definition and example, and builds a phoneme tile row when the word has a
 * pronunciation. The show event also supplies ids, the line position and a spoken-word record,
 * which the later buttons, events and analytics read. Tapping the speaker plays the whole word and
 * rewinds the phoneme index. Each EcWordStudyCardPlayPhonemesEvent then plays and highlights the
 * next phoneme, and after the last one the word plays again. Dismiss posts a hide event and a
 * play-next event; the hide handler stops audio and hides the card.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.audio.player.WordStudyCardAudioPlayer;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcShowWordStudyCardEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayPhonemesEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayRecorderWordEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlaySingleWordRecordEvent;
import com.galteren.android.core.newdesign.events.OpenWordDetail;
import com.galteren.android.core.newdesign.widgets.EcWordPhonemeTile;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@EFragment(resName = "ec_word_study_card_fragment")
public class EcWordStudyCardFragment extends EcBaseFragment {

    @StringRes
    String next;
    @StringRes
    String quiz_continue;
    @StringRes
    String play_myagain;
    @ViewById
    TextView ecWordTitle;
    @ViewById
    TextView ecWordPartOfSpeech;
    @ViewById
    TextView ecWordDefinition;
    @ViewById
    TextView ecWordLocalizedDefinition;
    @ViewById
    TextView ecWordExample;
    @ViewById
    Button ecDismissStudyCard;
    @ViewById
    Button ecDismissStudyCard_next;
    @ViewById
    ViewGroup ecStudyCardContainer;
    @ViewById
    LinearLayout ecPhonemesContainer;
    @ViewById
    HorizontalScrollView ecPhonemesScrollView;
    @ViewById
    ImageView ecWordSpeaker;

    /**
     * Taken from the latest show event and read by the click handlers, phoneme playback and the
     * analytics event.
     */
    private String audioUrl;
    private EcConstants.ActivityType activityType;
    private long ecDialogId;
    private long ecLineId;
    private long ecWordHeadId;
    private int lineIndex;
    private boolean showKeyBoardAfter;

    /**
     * Phoneme sound ids of the current word and the position of the next one to play. The list is
     * filled when the card is built; the index is rewound to 0 by setAudioButtonClickable(true)
     * and advanced by the phoneme event.
     */
    private List<Integer> phonemeSoundIds = new ArrayList<Integer>();
    private int phonemeSoundIdsIndex = 0;
    private EcWordPhonemeTile ecWordPhonemeTile;
    private EcSpokenWord ecSpokenWord;

    /**
     * True when the shown line is the last of its set, which makes the next button trigger the
     * post-roll instead of opening the next word.
     */
    private boolean isLaseLine;

    //**********************************************************
    // Button Click
    //**********************************************************

    @Click(resName = "ecWordSpeaker")
    protected void wordAudioClicked() {
        // Passing true rewinds phonemeSoundIdsIndex to 0 so the phoneme sequence starts over. The
        // list is refilled only when it is empty, so ids already held are never added twice.
        setAudioButtonClickable(true);
        if (ecWordPhonemeTile != null && ecWordPhonemeTile.getPhonemeSoundIds() != null) {
            if (phonemeSoundIds.size() == 0) {
                addAllPhonemeSoundsIdsToList();
            }
        }
        // This opening play passes true; the closing replay in the phoneme handler passes false.
        WordStudyCardAudioPlayer.play(getActivity(), audioUrl, true);
        sendGaEvent();
    }

    protected void setAudioButtonClickable(boolean isClickable) {
        if (isClickable) {
            phonemeSoundIdsIndex = 0;
        }
        ecWordSpeaker.setClickable(isClickable);
    }

    @Click(resName = "ecDismissStudyCard")
    protected void dismissStudyCard() {
        // The hide event carries the line index and keyboard flag saved from the show event;
        // play-next is posted with false only after audio has been stopped.
        EventBus.getDefault().post(new EcWordDetailHideEvent(lineIndex,showKeyBoardAfter));
        stopWordAudio();
        EventBus.getDefault().post(new EcLearnPlayNextEvent(false));

    }

    @Click(resName = "ecDismissStudyCard_next")
    protected void dismissStudyCard_next() {

        // Example: with 5 lines, index 4 is last and posts the post-roll trigger; indexes 0 to 3
        // post OpenWordDetail(2) instead.
        if (isLaseLine) {
            EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
        } else {
            EventBus.getDefault().post(new OpenWordDetail(2));

        }

    }

    //**********************************************************
    // onEvent
    //**********************************************************

    public void onEventMainThread(EcShowWordStudyCardEvent event) {
        // EventBus calls onEventMainThread on the main thread, so the views can be touched here. A
        // clickable root takes taps while the card is shown; the hide handler turns this off.
        UITools.show(ecStudyCardContainer);
        getView().setClickable(true);
        setAudioButtonClickable(true);

        EcWord ecWord = event.getEcWord();
        this.activityType = event.getActivityType();
        this.ecDialogId = event.getEcDialogId();
        this.ecLineId = event.getEcLineId();
        this.ecWordHeadId = ecWord.getWordHeadId();
        this.lineIndex = event.getEcLineIndex();
        this.showKeyBoardAfter = event.getShowKeyBoardAfter();
        this.ecSpokenWord = event.getEcSpokenWord();
        this.audioUrl = ecWord.getAudioUrl();

        // Example: a total of 5 with line index 4 marks the last line. Any other index clears the
        // flag, so a reused card never keeps the value from an earlier line.
        if (event.getEcLineIndex() == event.getEcLineTotle() - 1) {
            isLaseLine = true;
        } else {
            isLaseLine = false;
        }
        ecDismissStudyCard_next.setText(next);

        ecDismissStudyCard.setText(getStudyCardDismissButtonText(event.getActivityType()));
        setStudyCardDetails(ecWord, event.getEcSpokenWord());
    }

    public void onEventMainThread(EcWordDetailHideEvent event) {
        // Undoes the show handler: the root stops taking taps, sound stops and the container is
        // hidden.
        getView().setClickable(false);
        stopWordAudio();
        UITools.hide(ecStudyCardContainer);
    }

    /**
     * onEvent runs on the posting thread and advances one step per event. With ids [a, b, c], the
     * first three events play and highlight tiles 0, 1 and 2 and leave the index at 3; the fourth
     * finds the index equal to the size, replays the word and rewinds to 0. With no tile the list
     * is empty, so the first event goes straight to the replay.
     */
    public void onEvent(EcWordStudyCardPlayPhonemesEvent event) {
        if (phonemeSoundIds.size() != phonemeSoundIdsIndex) {
            playWordAudio(phonemeSoundIds.get(phonemeSoundIdsIndex));
            ecWordPhonemeTile.highLightCurrentPhonemeTile(phonemeSoundIdsIndex);
            phonemeSoundIdsIndex++;
        } else {
            WordStudyCardAudioPlayer.play(getActivity(), audioUrl, false);
            setAudioButtonClickable(true);
        }
    }

    public void onEvent(EcWordStudyCardPlaySingleWordRecordEvent event) {
        // Only in DIALOG_SPEAK does it post the start and end times from the spoken-word record of
        // the last show event, so that record must be non-null then.
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            EventBus.getDefault().post(new EcWordStudyCardPlayRecorderWordEvent(ecSpokenWord.getStartTime(), ecSpokenWord.getEndTime()));
        }
    }

    //**********************************************************
    // Study Card
    //**********************************************************

    private void setStudyCardDetails(final EcWord ecWord, EcSpokenWord ecSpokenWord) {
        // The list is cleared and any earlier tile emptied and dropped first, so ids and tiles of
        // a previous word never mix with this one. A word without a pronunciation leaves the list
        // empty and ecWordPhonemeTile null.
        phonemeSoundIds.clear();

        if (null != ecWordPhonemeTile) {
            ecWordPhonemeTile.clearPhonemeContainer();
            ecWordPhonemeTile = null;
        }

        if (null != ecWord.getPronunciation()) {

            ecWordPhonemeTile = new EcWordPhonemeTile(getActivity(), ecPhonemesScrollView, ecPhonemesContainer, activityType, ecWord, ecSpokenWord);
            addAllPhonemeSoundsIdsToList();

        }
        setEcWordDefinition(ecWord);

        ecWordTitle.setText(ecWord.getShow_word());
        ecWordExample.setText(ecWord.getExample());

        String partOfSpeech = ECStringUtils.getPartsOfSpeech(getActivity(), ecWord.getPartOfSpeech());
        ecWordPartOfSpeech.setText(partOfSpeech + " ");

        stopWordAudio();

    }

    private void addAllPhonemeSoundsIdsToList() {
        phonemeSoundIds.addAll(ecWordPhonemeTile.getPhonemeSoundIds());
    }

    private void setEcWordDefinition(EcWord ecWord){
        String ecWordLocalizedDefString = ecWord.getLocalizedDefinition();
        String ecWordDefString = ecWord.getDefinition();
        // The localized view always stays hidden; a non-null localized definition goes into the
        // main definition view in place of the plain one.
        UITools.hide(ecWordLocalizedDefinition);

        if (ecWordLocalizedDefString != null) {
            ecWordDefinition.setText(ecWordLocalizedDefString);
        } else {
            ecWordDefinition.setText(ecWordDefString);
        }
    }

    /**
     * activityType is not consulted, and every call returns play_myagain.
     */
    private String getStudyCardDismissButtonText(EcConstants.ActivityType activityType) {

        String dismissButtonText = play_myagain;

        return dismissButtonText;
    }

    //**********************************************************
    // Phoneme
    //**********************************************************

    private void playWordAudio(String audioUrl) {
        WordDetailAudioPlayer.play(getActivity(), audioUrl);
    }

    private void playWordAudio(int phonemeSoundId) {
        WordStudyCardAudioPlayer.play(getActivity(), phonemeSoundId);
    }

    private void stopWordAudio() {
        WordStudyCardAudioPlayer.stop();
    }

    private void sendGaEvent() {

        // The label combines the dialog, line and word head ids with the player version, activity
        // type and connectivity type; it is sent with a timestamp under fixed "Player" and
        // "Select" strings.
        String gaEventLabel = EcGaEventsUtil.getGaShowWordDetailEvent(ecDialogId, ecLineId, ecWordHeadId,
                EcGaEventsUtil.getPlayerVersion(getActivity()), activityType, NetworkHelper.getConnectivityType(getActivity()));
        long gaEventTimestamp = EcGaEventsUtil.getGaEventTimeStamp();
        EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select", gaEventLabel, gaEventTimestamp);
    }

}
