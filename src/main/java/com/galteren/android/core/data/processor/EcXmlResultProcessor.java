/*
 * Takes the recognizer's SpeakResult and the line's current spoken row, or makes a row from the
 * request's line id. Error and rejection codes are always recorded; a graded try that scores at
 * least as high as the stored points also copies points, max points, score, grade, XML url,
 * session key and the word list. The row then goes to
 * EcDialogActivityProgressProcessor.updateSpokenLine with the dialog's speak activity and the
 * account id. The words argument is null for any try that was not taken.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the recognizer's result for a spoken line into the line's speak progress: a graded try
 * that scores at least as well as the best one so far replaces it (points, score, grade, words);
 * a rejected or failed try only records its codes. The line is stored either way.
 */
public class EcXmlResultProcessor extends EcBaseProcessor {

    public EcXmlResultProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public EcSpokenLine processXml(EcDialog ecDialog, EcSpokenLine ecSpokenLine, SpeakResult speakResult)
            throws EcException {
        // A missing result or score throws ASSERT before anything is changed.
        SpeakResultScore result = speakResult == null ? null : speakResult.getSpeakResultScore();
        if (result == null) {
            throw new EcException(EcException.Code.ASSERT, "No recognizer score to process.");
        }
        if (ecSpokenLine == null) {
            // A new row needs the line id from the request; that id is the only field set before
            // the codes.
            if (speakResult.getSpeakResultRequest() == null || speakResult.getSpeakResultRequest().getDialogLineId() == null) {
                throw new EcException(EcException.Code.ASSERT, "The result names no line.");
            }
            ecSpokenLine = new EcSpokenLine();
            ecSpokenLine.setLineId(speakResult.getSpeakResultRequest().getDialogLineId().longValue());
        }
        // The codes are overwritten on every try, even one whose grade is not kept.
        ecSpokenLine.setErrorCode(result.getErrorCode());
        ecSpokenLine.setRejectionCode(result.getRejectionCode());
        List<EcSpokenWord> words = null;
        // Any status other than REJECTED or FAILED counts as graded.
        boolean graded = result.getStatus() != EcConstants.SpokenLineStatus.REJECTED
                && result.getStatus() != EcConstants.SpokenLineStatus.FAILED;
        // The check is >=, so a tie replaces the best try: stored 6 and new 6 is taken, new 5 is
        // not. With no stored points, the first graded try is always taken.
        if (graded && (ecSpokenLine.getPoints() == null || result.getLinePoints() >= ecSpokenLine.getPoints())) {
            Integer maxPoints = maxPoints(ecDialog, ecSpokenLine.getLineId());
            ecSpokenLine.setPoints(result.getLinePoints());
            ecSpokenLine.setMaxPoints(maxPoints);
            double score = result.getScore();
            // Fallback score when the recognizer gives 0 or less and the line has a positive
            // maximum: 3 points of 4 gives 0.75. maxPoints is null when the line is not among the
            // dialog's lines.
            if (score <= 0 && maxPoints != null && maxPoints > 0) {
                score = (double) result.getLinePoints() / maxPoints;
            }
            ecSpokenLine.setScore(score);
            ecSpokenLine.setGrade(result.getGrade());
            if (speakResult.getSpeakResultMeta() != null) {
                ecSpokenLine.setXmlUrl(speakResult.getSpeakResultMeta().getXmlUrl());
            }
            if (speakResult.getSpeakResultRequest() != null) {
                ecSpokenLine.setSessionLineTimeKey(speakResult.getSpeakResultRequest().getSessionLineTimeKey());
            }
            // An accepted try always passes a list, which is empty when the result has no words,
            // so callers can tell it from the null of a try that was not taken.
            words = new ArrayList<EcSpokenWord>();
            if (speakResult.getSpeakResultWords() != null) {
                for (SpeakResultWord resultWord : speakResult.getSpeakResultWords()) {
                    words.add(spokenWord(resultWord));
                }
            }
        }
        // words stays null unless the try was graded and taken.
        return new EcDialogActivityProgressProcessor(context, ecBaseManager).updateSpokenLine(context, ecDialog,
                accountId(), ecDialog.getSpeakActivity(), ecSpokenLine, words);
    }

    private static EcSpokenWord spokenWord(SpeakResultWord resultWord) {
        EcSpokenWord word = new EcSpokenWord();
        // A missing id, status or evaluation is stored as 0.
        word.setWordInstanceId(resultWord.getWordInstanceId() == null ? 0 : resultWord.getWordInstanceId());
        word.setWordRootId(resultWord.getWordRootId() == null ? 0 : resultWord.getWordRootId());
        word.setSequence(resultWord.getSequence());
        word.setStatus(resultWord.getStatus() == null ? 0 : resultWord.getStatus().getValue());
        word.setEvaluation(resultWord.getEvaluation() == null ? 0 : resultWord.getEvaluation().getValue());
        word.setStartTime(resultWord.getStartTime());
        word.setEndTime(resultWord.getEndTime());
        return word;
    }

    private static Integer maxPoints(EcDialog ecDialog, long lineId) {
        // Returns the first line whose id matches, or null when none does.
        for (EcLine line : ecDialog.getLines()) {
            if (line.getLineId() != null && line.getLineId() == lineId) {
                return line.getPointsMax();
            }
        }
        return null;
    }

    /** Progress is kept under the id the progress manager keys it by. */
    private long accountId() {
        // Progress uses the progress manager's user id when it has one; otherwise the active
        // login's account, or 0 with no login.
        if (ecBaseManager instanceof EcProgressManager) {
            return ((EcProgressManager) ecBaseManager).getUserId(context);
        }
        EcLogin login = ecBaseManager.loadActiveLogin(context);
        return login == null ? 0 : login.getAccountId();
    }
}
