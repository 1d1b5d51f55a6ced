package com.galteren.android.core.newdesign.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.fragment.EcTranscriptFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One part of a featured word in learn mode, drawn as a row of letter boxes. Letters are typed
 * into the boxes from the learn keyboard; other characters of the part (an apostrophe, a hyphen)
 * are shown in their boxes from the start.
 */
public class EcLearnModeBoxedText extends LinearLayout {

    private final EcTranscriptFragment transcriptFragment;
    private final EcLine ecLine;
    private final EcWord ecWord;
    private final String part;
    private final String prettyWord;
    private final int partIndex;
    private final List<TextView> boxes = new ArrayList<TextView>();
    private boolean firstWord;
    private boolean lastWord;
    private boolean completed;

    public EcLearnModeBoxedText(EcTranscriptFragment transcriptFragment, EcLine ecLine, EcWord ecWord, int viewId,
                                String part, String prettyWord, int partIndex) {
        super(transcriptFragment.getActivity());
        this.transcriptFragment = transcriptFragment;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        this.part = part;
        this.prettyWord = prettyWord;
        this.partIndex = partIndex;
        setId(viewId);
        setOrientation(HORIZONTAL);
        Context context = getContext();
        int margin = getResources().getDimensionPixelSize(R.dimen.ec_learn_box_margin);
        for (int i = 0; i < part.length(); i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setMinWidth(getResources().getDimensionPixelSize(R.dimen.ec_learn_box_width));
            box.setTextColor(getResources().getColor(R.color.text_85));
            if (!isTypeable(i)) {
                box.setText(String.valueOf(part.charAt(i)));
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(box, lp);
            boxes.add(box);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!completed) {
                    EcLearnModeBoxedText.this.transcriptFragment.boxedTextTouched(EcLearnModeBoxedText.this);
                }
            }
        });
    }

    private boolean isTypeable(int position) {
        return Character.isLetter(part.charAt(position));
    }

    public List<TextView> getEditTextList() {
        return boxes;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public EcWord getEcWord() {
        return ecWord;
    }

    public void setFirstWord(boolean firstWord) {
        this.firstWord = firstWord;
    }

    public void setLastWord(boolean lastWord) {
        this.lastWord = lastWord;
    }

    public boolean isLastWord() {
        return lastWord;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Fills the boxes from text, position by position (a part as typed before, or as spelled).
     * Boxes past the end of text are emptied.
     */
    public void setText(String text) {
        for (int i = 0; i < boxes.size(); i++) {
            if (isTypeable(i)) {
                boxes.get(i).setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            }
        }
    }

    /** Empties the letter boxes and gives them their plain colour again. */
    public void reset() {
        for (int i = 0; i < boxes.size(); i++) {
            if (isTypeable(i)) {
                boxes.get(i).setText("");
            }
            boxes.get(i).setTextColor(getResources().getColor(R.color.text_85));
        }
    }

    public void setBoxColor(int drawableRes) {
        for (TextView box : boxes) {
            box.setBackgroundResource(drawableRes);
        }
    }

    /** Puts a letter in the first empty box; false when every box is filled. */
    public boolean typeLetter(char letter) {
        for (int i = 0; i < boxes.size(); i++) {
            if (isTypeable(i) && boxes.get(i).length() == 0) {
                boxes.get(i).setText(String.valueOf(letter).toLowerCase(Locale.US));
                return true;
            }
        }
        return false;
    }

    /** Empties the last filled box; false when none is filled. */
    public boolean deleteLetter() {
        for (int i = boxes.size() - 1; i >= 0; i--) {
            if (isTypeable(i) && boxes.get(i).length() > 0) {
                boxes.get(i).setText("");
                return true;
            }
        }
        return false;
    }

    public boolean isFilled() {
        for (int i = 0; i < boxes.size(); i++) {
            if (isTypeable(i) && boxes.get(i).length() == 0) {
                return false;
            }
        }
        return true;
    }

    /** The part as it stands in the boxes, fixed characters included. */
    public String getTypedText() {
        StringBuilder text = new StringBuilder();
        for (TextView box : boxes) {
            text.append(box.getText());
        }
        return text.toString();
    }

    public boolean isCorrect() {
        return getTypedText().equalsIgnoreCase(part);
    }

    /** Colours each letter green when it matches the word's spelling and red otherwise. */
    public void showLetterStatus() {
        for (int i = 0; i < boxes.size(); i++) {
            if (!isTypeable(i)) {
                continue;
            }
            TextView box = boxes.get(i);
            boolean right = box.length() > 0 && Character.toLowerCase(box.getText().charAt(0)) == Character.toLowerCase(part.charAt(i));
            box.setTextColor(getResources().getColor(right ? R.color.green_bar : R.color.red_bar));
        }
    }
}
