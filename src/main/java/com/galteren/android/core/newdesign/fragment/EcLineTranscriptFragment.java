/*
 * Renders one dialog line as a transcript page: a flow of word views plus an optional translation,
 * styled by activity type. Featured words are underlined in watch mode, words are colored by
 * spoken-word feedback in speak mode, and featured words become boxed letter entry in learn mode.
 * Progress comes from ProgressUtil and EcProgressManager, and learn boxes are registered with the
 * parent transcript fragment's boxed-text manager. Other components are reached only through
 * EventBus events filtered by lineIndex. The static transcriptPage is shared by every instance, so
 * only the selected page reacts to enter keys and close-caption requests.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcLineWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnComputePlayNext;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcLineTranscriptFinishProcessEvent;
import com.galteren.android.core.newdesign.events.EcShowWordStudyCardEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakEndEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptBoxedTextTouchedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptFinishedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLineKeyEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPlayVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newdesign.widgets.EcLearnModeBoxedText;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.widget.FlowLayout;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.ColorRes;
import com.googlecode.androidannotations.annotations.res.ColorStateListRes;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EFragment(resName = "ec_line_transcript_fragment")
public class EcLineTranscriptFragment extends EcBaseFragment {
  /**
   * Used as a separator view between the parts of a boxed word and as the trailing view after each
   * line.
   */
  private static final String SPACE = " ";
  /**
   * Splits a stored answer on runs of whitespace so each part can be restored into its own box.
   */
  private static final String WHITESPACE_PATTERN = "\\s+";
  /**
   * Shared by all instances. newInstance sets it to the newest index and page-selected events
   * overwrite it; handlers compare it with lineIndex to act only on the visible page.
   */
  private static int transcriptPage;
  /**
   * Loaded from resources in initialize and -1 until then; setEnglishText and setTranslation
   * compare text lengths against these limits.
   */
  private static int tinyTextLimit = -1;
  private static int tinyTranslationLimit = -1;
  private EcConstants.ActivityType activityType;
  private EcDialog ecDialog;
  private long courseId;
  private EcLine ecLine;
  /**
   * The first featured word whose learned state is not complete; showKeyboard targets it, and it
   * is the fallback when a detail event carries no word.
   */
  private EcWord selectedWord;
  /**
   * Set once to the first featured word seen in learn mode and never cleared; showKeyboard uses it
   * when the line is already completed.
   */
  private EcWord firstFeatureWord;
  private int selectedWordId;
  private int lineIndex;
  private boolean tinyText;
  /**
   * Becomes true when the line's video segment ends or a box is touched; it decides whether
   * closing a detail resumes video or opens the keyboard.
   */
  private boolean lineEnded;
  private boolean lineCompleted;
  /**
   * True unless a non-blank translation is shown; setCustomSize then enlarges words by 10% because
   * they have the page to themselves.
   */
  private boolean bigText;
  private EcLearnModeBoxedText learnBoxedText;
  private EcTranscriptFragment transcriptFragment;
  /**
   * Reset at each rebuild so that only the first incomplete featured word becomes the selected
   * word.
   */
  private boolean isIncompleteWordFound;
  /**
   * Holds the cleaned text of the last tapped word before it is stored on the EcWord.
   */
  private String show_Word="";
  @ViewById
  FlowLayout ecLineTranscriptText;
  @ViewById
  TextView ecLineTranslationText;

  @ColorStateListRes
  ColorStateList ec_transcript_green;
  @ColorStateListRes
  ColorStateList ec_transcript_yellow;
  @ColorStateListRes
  ColorStateList ec_transcript_red;
  @ColorStateListRes
  ColorStateList ec_transcript_white;

  /**
   * Starting color of the tap animation, which fades to the view's normal color.
   */
  @ColorRes
  int transcript_color_highlight;

  @Click(resName = "ecLineTranscriptText")
  public void transcriptTextClicked() {
    // A tap on the transcript area while typing in learn mode dismisses the keyboard for this line
    // instead of doing anything else.
    if (activityType == EcConstants.ActivityType.DIALOG_LEARN && transcriptFragment.isTypingInLearnMode()) {
      EventBus.getDefault().post(new EcKeyboardDismissEvent(lineIndex));
    }
  }


  public void onEventMainThread(EcKeyboardEvent ecKeyboardEvent) {
    // Reacts to key code 10 only on the selected page, so pages kept alive off screen stay silent.
    if (ecKeyboardEvent.getKeyCode() == 10 && transcriptPage == lineIndex) {
      EventBus.getDefault().post(new EcLineTranscriptFinishProcessEvent(true));
    }
  }

  /**
   * The generated EcLineTranscriptFragment_ subclass is created and fields are assigned directly
   * rather than through arguments; setting transcriptPage makes the newest instance the current
   * page until a page-selected event arrives.
   */
  public static EcLineTranscriptFragment newInstance(EcDialog ecDialog, EcLine ecLine, EcConstants.ActivityType activityType,
                                                     int lineIndex, long courseId) {
    EcLineTranscriptFragment fragment = new EcLineTranscriptFragment_();
    fragment.ecDialog = ecDialog;
    fragment.ecLine = ecLine;
    fragment.activityType = activityType;
    fragment.lineIndex = lineIndex;
    fragment.courseId = courseId;
    transcriptPage = lineIndex;
    return fragment;
  }

  @AfterViews
  protected void initialize() {
    // The parent transcript fragment supplies view ids, the typing state, the boxed-text manager
    // and distractor words used later.
    transcriptFragment = (EcTranscriptFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.ecTranscriptFragment);
    tinyTextLimit = getResources().getInteger(R.integer.ec_num_chars_to_shrink_text);
    tinyTranslationLimit = getResources().getInteger(R.integer.ec_num_chars_to_shrink_translation);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without a dialog there is no progress to read, so nothing is built.
    if (ecDialog != null) {
      setTranscript();
    }
  }

  /**
   * Runs on the UI thread. The translation is filled first because its result decides bigText,
   * which setEnglishText needs before it sizes any view. EcTranscriptFinishedEvent is posted even
   * when the fragment has no activity.
   */
  @UiThread
  public void setTranscript() {
    Context context = getActivity();
    if (context != null) {
      Preferences prefs = new Preferences(context);
      bigText = true;

      // Translation
      if (prefs.isLocalTranscriptEnabled() || activityType != EcConstants.ActivityType.DIALOG_WATCH) {
        ecLineTranslationText.setVisibility(View.VISIBLE);
        setTranslation();
        if (!ECStringUtils.isBlank(String.valueOf(ecLineTranslationText.getText()))) {
          bigText = false;
        }
      } else {
        ecLineTranslationText.setVisibility(View.GONE);
      }

      // English Text
      if (prefs.isEnglishTranscriptEnabled() || activityType != EcConstants.ActivityType.DIALOG_WATCH) {
        ecLineTranscriptText.setVisibility(View.VISIBLE);
        setEnglishText(activityType);
      } else {
        ecLineTranscriptText.setVisibility(View.GONE);
      }
    }
    EventBus.getDefault().post(new EcTranscriptFinishedEvent());
  }

  /**
   * Rebuilds the whole flow layout: it clears old views, walks the line's words in order while
   * consuming the transcript text, and adds one view or group of views per word, then any leftover
   * text and a trailing space.
   */
  private void setEnglishText(EcConstants.ActivityType activityType) {
    EcActivityProgress activityProgress = ProgressUtil.getActivityProgress(getActivity(),ecDialog, activityType);

    View addView;
    if (ecLineTranscriptText != null) {
      ecLineTranscriptText.removeAllViews();
      Preferences preference = new Preferences(getActivity());
      String remainingTranscript = ecLine.getTranscript();
      // Once set, tinyText stays true for this instance; long lines get their words shrunk by
      // setCustomSize.
      if (remainingTranscript.length() >= tinyTextLimit) {
        tinyText = true;
      }
      List<EcWord> wordList = getWordList(ecLine);
      List<EcWord> featuredWordList = getFeaturedWordList(ecLine);

      EcLearnedLine learnedLine = getLearnedLine(activityProgress);
      // Completion is judged against the featured words of this line for the current course;
      // showKeyboard and the play-next reply depend on it.
      if (learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId))) {
        lineCompleted = true;
      }
      TextView textView;
      // Counts how often each root/instance key has appeared, so the second occurrence of the same
      // word in a line gets sequence 2 and matches its own spoken record.
      Map<String, Integer> wordSequence = new HashMap<>();
      isIncompleteWordFound = false;

      for (EcWord ecWord : wordList) {
        boolean isFeaturedWord;
        // Whatever findStringBefore returns is cut from the front of remainingTranscript, so the
        // loop walks the transcript in word order and anything left after the last word is shown
        // as plain text.
        String actualWord = ECStringUtils.findStringBefore(ecWord.getOrthography(), remainingTranscript);
        remainingTranscript = remainingTranscript.substring(actualWord.length());
        // Word views are clickable and open word details; symbol, space and leftover views are
        // not.
        textView = defaultTextView(actualWord, true);
        isFeaturedWord = featuredWordList.contains(ecWord);

        switch (activityType) {
          case DIALOG_WATCH:
            if (isFeaturedWord) {
              EcLineTranscriptFragment.underLineText(textView);
            }
            textView.setTag(ecWord);
            ecLineTranscriptText.addView(textView);
            break;
          case DIALOG_SPEAK:
            int sequence = 1;
            String sequenceKey = "" + ecWord.getWordRootId() + ecWord.getWordInstanceId();
            if (wordSequence.containsKey(sequenceKey)) {
              sequence = wordSequence.get(sequenceKey) + 1;
            }
            wordSequence.put(sequenceKey, sequence);
            String speakWordStatus = getWordStatus(ecWord,sequence);
            // In hidden-challenge mode featured words are blanked instead of colored, so their
            // feedback is not shown.
            if (isFeaturedWord && preference.isHiddenChallenge()) {
             textView.setText(ECStringUtils.blankWord(actualWord));
            } else {
              setSpeakWordColor(textView,speakWordStatus);
            }
            textView.setTag(ecWord);
            ecLineTranscriptText.addView(textView);
            break;
          case DIALOG_LEARN:
            if (!isFeaturedWord) {
              textView.setTag(ecWord);
              ecLineTranscriptText.addView(textView);
            } else {
              if (firstFeatureWord == null) {
                firstFeatureWord = ecWord;
              }
              // Leading and trailing symbols are split off and shown as plain views so that only
              // the word itself goes into boxes.
              String prettyLearnWord = ECStringUtils.removeEdgeSymbols(actualWord);
              String startSymbols = ECStringUtils.getStartSymbols(actualWord);
              String endSymbols = ECStringUtils.getEndSymbols(actualWord);

              if (!startSymbols.equals("")) {
                addView = defaultTextView(startSymbols, false);
                ecLineTranscriptText.addView(addView);
              }
              long ecwordId = ecWord.getWordId();
              // All boxes of one word share this id, which is also the key under which they are
              // registered with the boxed-text manager.
              int wordId = transcriptFragment.getViewId(ecwordId, lineIndex);
              List<EcLearnModeBoxedText> tempLearnModeBoxedTextList = new ArrayList<>();
              // Each separated part gets its own box, with a space view between parts.
              String[] separatedStrings = ECStringUtils.getSeparatedStrings(prettyLearnWord);
              EcLearnedWord learnedWord = ProgressUtil.getLearnedWord(ecWord, learnedLine);
              // A non-null state means the learner already answered this word, so the boxes are
              // refilled from that answer.
              boolean hasPreviousAnswer = learnedWord.getState() != null;
              String[] previousArray = null;

              // Any non-null state other than INCORRECT counts as complete, so the first word that
              // is unanswered or wrong becomes the typing target.
              if (!isIncompleteWordFound && !isLearnedWordCompleted(learnedWord)) {
                selectedWordId = wordId;
                selectedWord = ecWord;
                isIncompleteWordFound = true;
              }

              // A correct answer is restored from the word's own spelling; otherwise the stored
              // incorrect answer is shown so the learner sees the mistake.
              if (hasPreviousAnswer) {
                if (learnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                  previousArray = ecWord.getOrthography().split(WHITESPACE_PATTERN);
                } else {
                  previousArray = learnedWord.getIncorrectAnswer().split(WHITESPACE_PATTERN);
                }
              }

              for (int index = 0; index < separatedStrings.length; index++) {
                learnBoxedText = new EcLearnModeBoxedText(transcriptFragment, ecLine, ecWord, wordId,
                    separatedStrings[index], prettyLearnWord, index);
                for (TextView boxedLetter : learnBoxedText.getEditTextList()) {
                  setCustomSize(boxedLetter);
                }
                learnBoxedText.setId(wordId);

                if (index == 0) {
                  learnBoxedText.setFirstWord(true);
                }

                if (index == separatedStrings.length - 1) {
                  learnBoxedText.setLastWord(true);
                }

                if (hasPreviousAnswer) {
                  // When the stored answer has fewer parts than there are boxes, the extra boxes
                  // are reset; for example two boxes and the answer "go" give "go" in box 0 and an
                  // empty box 1.
                  if (index < previousArray.length) {
                    learnBoxedText.setText(previousArray[index]);
                  } else {
                    learnBoxedText.reset();
                  }
                }

                // Boxes start gray; showLetterStatus then marks letters only when there is an
                // answer to compare.
                learnBoxedText.setBoxColor(R.drawable.box_container_gray);

                if (hasPreviousAnswer) {
                  learnBoxedText.showLetterStatus();
                }
                learnBoxedText.setTag(ecWord);
                // Only a CORRECT state marks the boxes completed.
                if (learnedWord.getState() != null && learnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                  learnBoxedText.setCompleted(true);
                }
                ecLineTranscriptText.addView(learnBoxedText);
                tempLearnModeBoxedTextList.add(learnBoxedText);

                // No space follows the last part, so end symbols sit directly against the word.
                if (!learnBoxedText.isLastWord()) {
                  addView = defaultTextView(SPACE, false);
                  ecLineTranscriptText.addView(addView);
                }
              }

              if (!endSymbols.equals("")) {
                addView = defaultTextView(endSymbols, false);
                ecLineTranscriptText.addView(addView);

              }
              // Registers all boxes of this word under its id so the parent can move input between
              // them.
              transcriptFragment.getBoxedTextManager().addFeaturedWord(wordId, tempLearnModeBoxedTextList);
            }
            break;
        }
      }
      // Text after the last matched word, such as closing punctuation, is kept as a plain view.
      if (remainingTranscript.length() > 0) {
        textView = defaultTextView(remainingTranscript, false);
        ecLineTranscriptText.addView(textView);
      }
      textView = defaultTextView(SPACE, false);
      ecLineTranscriptText.addView(textView);
    }
  }

  /**
   * A word with no state or an INCORRECT state is not complete; any other state is.
   */
  private boolean isLearnedWordCompleted(EcLearnedWord ecLearnedWord) {
    return ecLearnedWord.getState() != null && ecLearnedWord.getState() != EcConstants.LearnedWordState.INCORRECT.getValue();
  }

  /**
   * Finds the spoken record for this line whose instance id, root id and sequence all match. It
   * returns null when there is no speak progress, no record for this line, no matching word, or an
   * EcException is thrown.
   */
  private EcSpokenWord getEcSpokenWord(EcWord ecWord, int sequence) {
    try {
      EcSpokenLine spokenLine = null;
      EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(),ecDialog);
      if (activityProgress != null) {
        activityProgress.resetSpokenLines();
        for (EcSpokenLine line : activityProgress.getSpokenLines()) {
          if (line.getLineId() == this.ecLine.getLineId()) {
            spokenLine = line;
            break;
          }
        }
        if (spokenLine != null) {
          spokenLine.resetSpokenWords();
          for (EcSpokenWord word : spokenLine.getSpokenWords()) {
            if (word.getWordInstanceId() == ecWord.getWordInstanceId() &&
                word.getWordRootId() == ecWord.getWordRootId() &&
                word.getSequence() == sequence) {
              return word;
            }
          }
        }
      }

    } catch (EcException e) {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Gives null when there is no speak progress or no record for this line, "BAD" when the line
   * exists but the word is absent, otherwise "GOOD" for a GOOD status and "OKAY" for any other
   * status. A DELETION evaluation overrides the result to "BAD"; setSpeakWordColor turns null into
   * the neutral color.
   */
  private String getWordStatus(EcWord ecWord, int sequence) {
    EcActivityProgress activityProgress;
    EcSpokenWord spokenWord;
    EcSpokenLine spokenLine = null;
    String wordFeedback = null;
    try {
      activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(),ecDialog);
      if (activityProgress != null) {
        activityProgress.resetSpokenLines();
        for (EcSpokenLine line : activityProgress.getSpokenLines()) {
          if (line.getLineId() == this.ecLine.getLineId()) {
            spokenLine = line;
            break;
          }
        }
        if (spokenLine != null) {
          wordFeedback = "BAD";
          spokenLine.resetSpokenWords();
          for (EcSpokenWord word : spokenLine.getSpokenWords()) {
            if (word.getWordInstanceId() == ecWord.getWordInstanceId() &&
                word.getWordRootId() == ecWord.getWordRootId() && word.getSequence() == sequence) {
              spokenWord = word;
              if (spokenWord.getStatus() == EcConstants.SpokenWordStatus.GOOD.getValue()) {
                wordFeedback = "GOOD";
              } else {
                wordFeedback = "OKAY";
              }
              if (spokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue()) {
                wordFeedback = "BAD";
              }
              break;
            }
          }
        }
      }

    } catch (EcException e) {
      e.printStackTrace();
    }
    return wordFeedback;
  }

  /**
   * Returns the stored learned line with the same line id; if there is none, or no progress at
   * all, ProgressUtil creates a new learned line for it.
   */
  private EcLearnedLine getLearnedLine(EcActivityProgress ecActivityProgress) {
    EcLearnedLine ecLearnedLine;
    if (ecActivityProgress != null) {
      List<EcLearnedLine> learnedLines = ecActivityProgress.getLearnedLines();
      if (learnedLines != null) {
        for (EcLearnedLine ecLine : learnedLines) {
          if (this.ecLine.getLineId().longValue() == ecLine.getLineId()) {
            return ecLine;
          }
        }
      }
    }

    ecLearnedLine = ProgressUtil.createNewLearnedLine(ecLine.getLineId(), ecActivityProgress);
    return ecLearnedLine;
  }

  /**
   * Keeps the order of the line's word matches, which setEnglishText relies on to consume the
   * transcript from left to right.
   */
  private List<EcWord> getWordList(EcLine ecLine) {
    List<EcWord> ecWordList = new ArrayList<EcWord>();
    List<EcLineWordMatch> ecLineWordMatchList = ecLine.getLineWordMatches();
    for (EcLineWordMatch ecLineWordMatch : ecLineWordMatchList) {
      EcWord ecWord = ecLineWordMatch.getEcWord();
      ecWordList.add(ecWord);
    }
    return ecWordList;
  }

  /**
   * Course-specific featured words are used when a course id other than -1 is given and that
   * course lists at least one for this line; otherwise the line's general featured words are used.
   */
  private List<EcWord> getFeaturedWordList(EcLine ecLine) {
    List<EcWord> ecWord = new ArrayList<EcWord>();
    EcWord ecFeatureWord;
    if (courseId == -1 || ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
      List<EcLineFeaturedWordMatch> ecLineFeaturedWordMatches = ecLine.getLineFeaturedWordMatches();
      for (EcLineFeaturedWordMatch lineFeaturedWordMatch : ecLineFeaturedWordMatches) {
        ecFeatureWord = lineFeaturedWordMatch.getEcWord();
        ecWord.add(ecFeatureWord);
      }
    } else {
      for (EcCourseLineFeaturedWordMatch match : ecLine.getCourseLineFeaturedWords(courseId)) {
        ecFeatureWord = match.getEcWord();
        ecWord.add(ecFeatureWord);
      }
    }
    return ecWord;
  }

  private void setTranslation() {
    // Filling only an empty view means repeated rebuilds neither reset the text nor shrink it
    // again.
    if (ecLineTranslationText != null && ecLineTranslationText.length() == 0) {
      String translation = ecLine.getTranslation();
      if (translation != null) {
        ecLineTranslationText.setText(translation);
        if (translation.length() >= tinyTranslationLimit) {
          // Size unit 0 is pixels, so a long translation is set to 90% of its current pixel size,
          // for example 30px becomes 27px.
          ecLineTranslationText.setTextSize(0, (float) (ecLineTranslationText.getTextSize() * 0.9));
          ecLineTranslationText.setLineSpacing(0, (float) 1.0);
        }
      }
    }
  }

  /**
   * Handles detail requests for this line only. A null word falls back to the selected word, video
   * is paused while the line is still playing, and the selection is reported to analytics.
   */
  public void onEventMainThread(EcWordDetailShowEvent event) {
    if (event.getLineIndex() == lineIndex) {
      EcWord selectedWord;
      if (event.getEcWord() == null) {
         selectedWord = this.selectedWord;
      } else {
         selectedWord = event.getEcWord();
      }

      showWordDetails(selectedWord, event.getLineIndex(), event.getShowKeyboardAfter());
      if (!lineEnded) {
        EventBus.getDefault().post(new EcTranscriptPauseVideoEvent());
      }
      EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select", EcGaEventsUtil.getGaShowWordDetailEvent(ecDialog.getDialogId(), ecLine.getLineId(), selectedWord
          .getWordHeadId(), EcGaEventsUtil.getPlayerVersion(getActivity()), activityType, NetworkHelper.getConnectivityType(getActivity())), EcGaEventsUtil.getGaEventTimeStamp());
    }
  }


  /**
   * Closing word details resumes the video or opens the keyboard, depending on whether the line
   * has ended.
   */
  public void onEventMainThread(EcWordDetailHideEvent event) {
    continueOrShowKeyboard(event.getLineIndex(), event.isShowKeyboard());
  }

  /**
   * The end of slow playback always asks for the keyboard, which opens only if the line has ended.
   */
  public void onEventMainThread(EcSlowSpeakEndEvent event) {
    continueOrShowKeyboard(event.getLineIndex(), true);
  }

  /**
   * While the line is still playing, video resumes; after it has ended, the keyboard opens only
   * when requested.
   */
  private void continueOrShowKeyboard(int lineIndex, boolean isShowKeyboard) {
    if (this.lineIndex == lineIndex) {
      if (!lineEnded) {
        EventBus.getDefault().post(new EcTranscriptPlayVideoEvent());
      } else {
        if (isShowKeyboard) {
          showKeyboard();
        }
      }
    }
  }

  public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
    String.format("transcriptPage = %d,  lineIndex = %d", transcriptPage, lineIndex);
    // Only the selected page opens the caption dialog, telling it whether this line has a
    // translation.
    if (transcriptPage == lineIndex) {
      boolean isTranslationAvailable = getEcLine().getTranslation() == null ? false : true;
      EcCloseCaptionDialogFragment closeCaptionDialog = new EcCloseCaptionDialogFragment();
      Bundle b = new Bundle(1);
      b.putBoolean(EcCloseCaptionDialogFragment.IS_TRANSLATION_AVAILABLE, isTranslationAvailable);
      closeCaptionDialog.setArguments(b);
      closeCaptionDialog.show(getActivity().getSupportFragmentManager(), "Close Caption");
    }

  }

  /**
   * Updates the page shared by all instances.
   */
  public void onEventMainThread(EcTranscriptPageSelectedEvent event) {
    transcriptPage = event.getPageSelected();
  }

  /**
   * Rebuilds the transcript so changed settings or progress are shown.
   */
  public void onEventMainThread(EcTranscriptUpdateUiEvent event) {
    this.setTranscript();
  }

  public void onEventMainThread(EcVideoStatusHideCloseCaptionEvent event) {
    this.setTranscript();
  }


  /**
   * Opens the definition dialog for a word without requesting the keyboard afterwards.
   */
  public void showWordDetails(EcWord ecWord) {
    EcDefinitionDialogFragment definitionDialogFragment = new EcDefinitionDialogFragment();
    definitionDialogFragment.setArguments(constructWordBundle(ecWord, lineIndex, false));
    definitionDialogFragment.show(getActivity().getSupportFragmentManager(), "Word Detail");
  }

  /**
   * In speak mode the spoken-word record is looked up and attached to the study-card event; other
   * modes send null.
   */
  public void showWordDetails(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
    EcSpokenWord ecSpokenWord=null;
    if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
      Map<String, Integer> wordSequence = new HashMap<>();
      int sequence = 1;
      String sequenceKey = "" + ecWord.getWordRootId() + ecWord.getWordInstanceId();
      if (wordSequence.containsKey(sequenceKey)) {
        sequence = wordSequence.get(sequenceKey) + 1;
      }
      ecSpokenWord = getEcSpokenWord(ecWord,sequence);
    }

    EventBus.getDefault().post(new EcShowWordStudyCardEvent(ecWord, ecSpokenWord, activityType, ecDialog.getDialogId(), ecLine.getLineId(), lineIndex, showKeyboardAfter, ecDialog.getFeaturedLines().size()));
  }

  /**
   * Packs word fields and line context under string keys for the definition dialog's arguments.
   */
  private Bundle constructWordBundle(EcWord ecWord, int lineIndex, boolean showKeyboardAfter) {
    Bundle bundle = new Bundle();
    bundle.putString("audioUrl", ecWord.getAudioUrl());
    bundle.putString("pronunciation", ecWord.getPronunciation());
    bundle.putString("orthography", ecWord.getOrthography());
    bundle.putString("definition", ecWord.getDefinition());
    bundle.putString("partOfSpeech", ecWord.getPartOfSpeech());
    bundle.putString("example", ecWord.getExample());
    bundle.putInt("lineIndex", lineIndex);
    bundle.putBoolean("showKeyboard", showKeyboardAfter);
    bundle.putLong("wordHeadId", ecWord.getWordHeadId());
    bundle.putLong("dialogLineId", ecLine.getLineId());
    bundle.putLong("dialogId", this.ecDialog.getDialogId());
    bundle.putSerializable("activityType", this.activityType);
    return bundle;
  }


  public EcLine getEcLine() {
    return ecLine;
  }

  /**
   * Inflates one transcript word view; with showDefinition it becomes tappable for word details.
   * setCustomSize is applied to each freshly inflated view, so scaling never compounds across
   * rebuilds.
   */
  private TextView defaultTextView(final String text, boolean showDefinition) {
    TextView transcriptText = (TextView) getActivity().getLayoutInflater().inflate(R.layout.ec_transcript_text, null);
    transcriptText.setText(text);

    if (showDefinition) {
      transcriptText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          // When not typing, clicks are disabled until the highlight animation ends, so rapid taps
          // cannot start overlapping animations; while typing, the tap dismisses the keyboard
          // first.
          if (! transcriptFragment.isTypingInLearnMode()) {
            view.setClickable(false);
            animateHighlightedText((TextView) view);
          } else {
            EventBus.getDefault().post(new EcKeyboardDismissEvent());
          }
          // Quotes, ellipses and the marks ? , ! . are removed, then one trailing space; for
          // example "\"Hello,\" " becomes "Hello ", then "Hello".
          show_Word =text.replace("\"","");
          show_Word =show_Word.replace("...","");
          show_Word =show_Word.replace("?","");
          show_Word =show_Word.replace(",","");
          show_Word =show_Word.replace("!","");
          show_Word =show_Word.replace(".","");
          String last_str = show_Word.substring(show_Word.length()-1,show_Word.length());
          if(last_str.equals(" ")||last_str.equals("?")||last_str.equals("!")||last_str.equals(".")||last_str.equals(","))
          {
              show_Word = show_Word.substring(0,show_Word.length()-1);
          }
          ((EcWord) view.getTag()).setShow_word(show_Word);
          // The tag is the EcWord set in setEnglishText; this fragment receives the event for its
          // own lineIndex and opens the study card.
          EventBus.getDefault().post(new EcWordDetailShowEvent((EcWord) view.getTag(), lineIndex));

        }
      });
    }
    setCustomSize(transcriptText);
    return transcriptText;
  }


  /**
   * Fades the text from the highlight color to the view's default color over 1500 ms, then
   * restores the full color state list and makes the view clickable again.
   */
  protected void animateHighlightedText(final TextView text) {
    // mix colors
    final ColorStateList colorStateListHolder = text.getTextColors();
    int startColor = transcript_color_highlight;
    int endColor = colorStateListHolder.getDefaultColor();

    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        text.setTextColor((Integer) animator.getAnimatedValue());
      }
    });
    colorAnimation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        text.setTextColor(colorStateListHolder);
        text.setClickable(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });

    colorAnimation.setDuration(1500);
    colorAnimation.start();
  }

  /**
   * bigText takes precedence over tinyText. Sizes are in pixels, so a 40px word becomes 44px or
   * 34px, and medium lines keep their size.
   */
  private void setCustomSize(TextView textView) {
    if (bigText) {
      textView.setTextSize(0, (float) (textView.getTextSize() * 1.1));
    } else if (tinyText) {
      textView.setTextSize(0, (float) (textView.getTextSize() * .85));
    }
  }

  /**
   * Key code 10 typed on this line's boxes hides the keyboard; this handler runs on the posting
   * thread.
   */
  public void onEvent(EcTranscriptLineKeyEvent event) {
    if ((this.lineIndex == event.getLineIndex()) && event.getKeyCode() == 10) {
      EventBus.getDefault().post(new EcKeyboardHideEvent());
    }
  }

  public int getLineIndex() {
    return this.lineIndex;
  }

  /**
   * Underlines the whole word text to mark it as featured in watch mode.
   */
  private static void underLineText(TextView textView) {
    SpannableString content = new SpannableString(textView.getText());
    content.setSpan(new UnderlineSpan(), 0, textView.length(), 0);
    textView.setText(content);
  }


  /**
   * GOOD maps to green and BAD to red; any other non-empty status is yellow, and null or empty
   * stays neutral.
   */
  private void setSpeakWordColor(TextView textView, String speakWordStatus) {
    if ("GOOD".equals(speakWordStatus)) {
      textView.setTextColor(getResources().getColor(R.color.green_bar));
    } else if ("BAD".equals(speakWordStatus)) {
      textView.setTextColor(getResources().getColor(R.color.red_bar));
    } else if (speakWordStatus != null && speakWordStatus.length()>0){
      textView.setTextColor(getResources().getColor(R.color.yellow_bar));
    } else {
      textView.setTextColor(getResources().getColor(R.color.text_85));
    }
  }

  /**
   * When the video restarts in learn mode, the line is playing again, so detail closes resume
   * video instead of opening the keyboard.
   */
  public void onEventMainThread(EcVideoStartedEvent event) {
    if (event.getLineIndex() == lineIndex) {
      if (this.activityType == EcConstants.ActivityType.DIALOG_LEARN) {
        lineEnded = false;
      }
    }
  }


  /**
   * In learn mode the end of the line opens the keyboard for the selected word; in speak mode it
   * only records that the line ended.
   */
  public void onEventMainThread(EcVideoLineEndEvent event) {
    if (event.getLineIndex() == lineIndex && activityType == EcConstants.ActivityType.DIALOG_LEARN) {
      lineEnded = true;
      showKeyboard();
    } else if (event.getLineIndex() == lineIndex && this.activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
      lineEnded = true;
    }
  }

  public void onEventMainThread(EcTranscriptBoxedTextTouchedEvent event) {
    // Touching a box counts as the line having ended and opens the keyboard.
    if (event.getLineIndex() == lineIndex) {
      lineEnded = true;
      showKeyboard();
    } else if (event.getLineIndex() == lineIndex && this.activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
      lineEnded = true;
    }
  }

  public void onEventMainThread(EcVideoStatusUpdateEvent event) {
    // Any status update for this line marks it as ended.
    if (event.getLineIndex() == lineIndex) {
      lineEnded = true;
    }
  }

  public void onEventMainThread(EcLearnComputePlayNext event) {
    if (event.getLineIndex() == lineIndex) {
      // Replies with whether this line is completed, for the next-play decision.
      EventBus.getDefault().post(new EcLearnPlayNextEvent(lineCompleted));
    }
  }

  private void showKeyboard() {
    // An unfinished line focuses the selected word's boxes and shows the keyboard with distractor
    // choices; a finished line reports the status of its first featured word, and nothing is
    // posted if it has none.
    if (!lineCompleted) {
      //Make Edit Text focusable
      transcriptFragment.learnModeTextEntry(selectedWordId);
      EventBus.getDefault().post(new EcKeyboardShowEvent(ecDialog,ecLine,selectedWord,lineIndex,transcriptFragment.getWordWithDistractors(selectedWord)));
    } else if (firstFeatureWord!=null) {
      EventBus.getDefault().post(new EcFeaturedWordStatusEvent(firstFeatureWord,lineIndex));
    }
  }
}
