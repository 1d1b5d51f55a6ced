/*
 * Static helpers that turn speaking-activity progress for a dialog into per-word statuses, point
 * totals and a completion ratio. A word's status comes either from stored progress, fetched
 * through the progress manager singleton and matched first by line id and then by word instance
 * and root id, or from a live speech result word. Point totals and progress read a caller-supplied
 * map from dialog line to spoken line. Progress divides the completed lines by the lines chosen
 * from preferences, either featured lines or all lines. A speech result is handed to the progress
 * manager, and the updated spoken line is returned, or the line passed in if processing fails.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultWord;
import com.galteren.android.core.util.EcConstants;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SponkenMethodUtils
{
	/**
	 * Get the status of a word in the spoken version of the current line.
	 * 
	 * @return "GOOD", "OKAY" or "BAD"; null when the line has no progress
	 *         yet
	 */
	public static String getWordStatus(Context mContext, EcWord word,
			EcDialog dialog, EcLine currentEcline)
	{
		// Stays null when the dialog has no speak progress or no spoken line matches the current
		// line.
		String wordStatus = null;
		EcSpokenWord spokenWord;
		EcSpokenLine spokenEcLine = null;
		try
		{
			EcActivityProgress ecActivityProgress = EcProgressManager
					.getInstance()
					.getDialogSpeakActivityProgress(mContext, dialog);

			if (ecActivityProgress != null)
			{
				ecActivityProgress.resetSpokenLines();
				for (EcSpokenLine spokenLine : ecActivityProgress
						.getSpokenLines())
				{
					if (spokenLine.getLineId() == currentEcline.getLineId())
					{
						spokenEcLine = spokenLine;
						break;
					}
				}
				if (spokenEcLine != null)
				{
					spokenEcLine.resetSpokenWords();
					// Once the line has progress, a word with no matching spoken entry is reported
					// as BAD.
					wordStatus = "BAD";
					Iterator<EcSpokenWord> i = spokenEcLine.getSpokenWords()
							.iterator();
					while (i.hasNext())
					{
						spokenWord = i.next();
						// Both the instance id and the root id must match, so two occurrences of
						// the same root word in one line are told apart by instance.
						if (spokenWord.getWordInstanceId() == word
								.getWordInstanceId()
								&& spokenWord.getWordRootId() == word
										.getWordRootId())
						{
							// Any status other than GOOD reads as OKAY, and a DELETION evaluation
							// then overrides either one; for example, status GOOD with evaluation
							// DELETION gives BAD.
							wordStatus = spokenWord.getStatus() == EcConstants.SpokenWordStatus.GOOD.getValue() ? "GOOD"
									: "OKAY";
							if (spokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION
									.getValue())
							{
								wordStatus = "BAD";
							}
							break;
						}
					}
				}
			}
		} catch (EcException e)
		{
			// The exception is printed and swallowed, and the caller gets whatever status was set
			// before it, usually null.
			e.printStackTrace();
		}
		return wordStatus;
	}

	public static int getSpeakTotalPoints(
			ArrayMap<EcLine, EcSpokenLine> spokenLineMap)
	{
		// Only non-null values add their points, so an empty map gives 0.
		int totalPoints = 0;
		for (Map.Entry<EcLine, EcSpokenLine> entry : spokenLineMap.entrySet())
		{
			EcSpokenLine spoken = entry.getValue();
			if (spoken != null)
			{
				totalPoints += spoken.getPoints();
			}
		}
		return totalPoints;
	}

	public static double getSpeakProgress(Context mContext, EcDialog dialog,
			ArrayMap<EcLine, EcSpokenLine> spokenLineMap)
	{
		double progress = 0;
		// Passing -1 as the course id skips course featured lines, so featured mode uses the
		// dialog's general featured list.
		List<EcLine> lines = getLines(mContext, dialog,
				EcConstants.ActivityType.DIALOG_SPEAK, -1);
		for (EcLine ecLine : lines)
		{
			EcSpokenLine spokenEcLine = spokenLineMap.get(ecLine);
			if (spokenEcLine != null)
			{
				if (spokenEcLine.isCompleted())
				{
					// Lines missing from the map or not completed add nothing; for example, 3
					// completed out of 4 lines gives 0.75 after the division.
					++progress;
				}
			}
		}
		// With an empty line list the division is 0.0 / 0, which yields NaN in double arithmetic.
		if (new Preferences(mContext).getSpeakFeaturedLinesOnly())
		{
			progress /= lines.size();
		} else
		{
			progress /= lines.size();
		}
		return progress;
	}

	public static EcSpokenLine setEcSpokenLineData(Context mContext,
			EcSpokenLine spLine, SpeakResult spResult, EcDialog dialog)
	{
		try
		{
			// On EcException, spLine keeps the value that was passed in.
			spLine = EcProgressManager.getInstance().processSpeakResultXml(
					mContext,
					dialog,
					spLine,
					spResult);
		} catch (EcException e)
		{
			e.printStackTrace();
		}
		return spLine;
	}

	/**
	 * get line number.
	 */
	public static int getSpeakLineCount(
			ArrayMap<EcLine, EcSpokenLine> spokenLineMap)
	{
		// Counts every map entry, including entries whose spoken line is null.
		return spokenLineMap.size();
	}

	/**
	 * @param resultWord
	 * @return "GOOD", "OKAY" or "BAD"
	 */
	public static String getWordStatus(SpeakResultWord resultWord)
	{
		// This default is returned if reading the word throws; a null resultWord fails before any
		// assignment and so yields GOOD.
		String wordStatus = "GOOD";
		try
		{
			// Compares against the enum constants themselves rather than their getValue() results,
			// unlike the stored-progress overload.
			wordStatus = resultWord.getStatus() == EcConstants.SpokenWordStatus.GOOD ? "GOOD"
					: "OKAY";
			if (resultWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION)
			{
				wordStatus = "BAD";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return wordStatus;
	}

	public static EcLine getEcLine(EcDialog dialog, EcSpokenLine spLine)
	{
		// The first line with a matching id wins, and null is returned when none matches.
		EcLine returnLine = null;
		for (EcLine ecLine : dialog.getLines())
		{
			if (ecLine.getLineId().longValue() == spLine.getLineId())
			{
				returnLine = ecLine;
				break;
			}
		}
		return returnLine;
	}

	private static List<EcLine> getLines(Context mContext, EcDialog dialog,
			EcConstants.ActivityType activityType, int courseId)
	{
		// Any activity type other than DIALOG_SPEAK returns null.
		List<EcLine> lines = null;
		switch (activityType)
		{
			case DIALOG_SPEAK:
				if (new Preferences(mContext).getSpeakFeaturedLinesOnly())
				{
					// Course featured lines are used only for a real course id whose list is
					// non-empty; otherwise the dialog's featured lines are used.
					if (courseId != -1
							&& !dialog.getCourseFeaturedLines(courseId)
								.isEmpty())
					{
						lines = dialog.getCourseFeaturedLines(courseId);
					} else
					{
						lines = dialog.getFeaturedLines();
					}
				} else
				{
					lines = dialog.getLines();
				}
				break;
			default:
				break;
		}
		return lines;
	}
}
