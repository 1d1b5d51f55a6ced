/*
 * Builds an alert dialog from string arguments: the orthography becomes the title, and the
 * pronunciation, part of speech, definition and example become message lines, with empty ones
 * skipped. The OK button, the play button and a cancel all post an EcWordDetailHideEvent built
 * from the line index and keyboard flag in the arguments. The play button is added only when an
 * audio URL is present. Arguments must be set before the dialog is shown; a missing lineIndex or
 * showKeyboard key reads as 0 or false.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.util.ECStringUtils;

import de.greenrobot.event.EventBus;

/**
 * A word's definition in a dialog, built from the word's fields in the arguments. Closing it hides
 * the word detail of its line, reopening the keyboard when asked.
 */
public class EcDefinitionDialogFragment extends EcBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The parts are joined by appendLine, so absent parts leave no blank lines. For example,
        // with pronunciation "", definition "a" and example "b", the message is "a\nb".
        StringBuilder message = new StringBuilder();
        appendLine(message, args.getString("pronunciation"));
        // The raw part-of-speech argument is turned into display text through the activity's
        // resources before it is appended.
        appendLine(message, ECStringUtils.getPartsOfSpeech(getActivity(), args.getString("partOfSpeech")));
        appendLine(message, args.getString("definition"));
        appendLine(message, args.getString("example"));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("orthography"))
                .setMessage(message.toString())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new EcWordDetailHideEvent(args.getInt("lineIndex"), args.getBoolean("showKeyboard")));
                    }
                });
        // Without an audio URL the dialog has only the OK button, so there is nothing to play.
        if (args.getString("audioUrl") != null) {
            builder.setNeutralButton(R.string.play_word, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The word's audio starts first, then the hide event is posted, so the card
                    // closes while the sound plays.
                    WordDetailAudioPlayer.play(getActivity(), args.getString("audioUrl"));
                    EventBus.getDefault().post(new EcWordDetailHideEvent(args.getInt("lineIndex"), args.getBoolean("showKeyboard")));
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back presses and outside touches land here; the same hide event is posted as for the
        // buttons, so the line does not stay in detail mode.
        super.onCancel(dialog);
        Bundle args = getArguments();
        EventBus.getDefault().post(new EcWordDetailHideEvent(args.getInt("lineIndex"), args.getBoolean("showKeyboard")));
    }

    /**
     * Adds a line only when it is non-null and non-empty, and puts a newline before it only if
     * text already holds something. For example, "x" then "y" gives "x\ny" and never a leading
     * newline.
     */
    private static void appendLine(StringBuilder text, String line) {
        if (line != null && line.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
    }
}
