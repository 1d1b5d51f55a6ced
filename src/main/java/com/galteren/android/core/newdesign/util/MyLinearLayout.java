/*
 * Builds a vertically scrolling list of transcript lines. Each line is an inflated row that shows
 * the line's translation and a flow of tappable word views. A caller first supplies the per-line
 * word lists with setMap_word and the height for the final row with setRemainHeight, then calls
 * setListLine, which reads both and inflates one row per EcLine. Every row except the last uses
 * the ordinary item layout with wrapped height; the last uses its own layout and the fixed
 * remaining height. Tapping a word cleans its text, stores it on the word's EcWord and posts a
 * WordDialog event carrying that word and its line index.
 */
package com.galteren.android.core.newdesign.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.events.WordDialog;
import com.galteren.android.core.util.ECStringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyLinearLayout extends ScrollView {

    /**
     * The ScrollView's only child; init adds it, and every row is appended to it in line order.
     */
    private LinearLayout views;
    private List<EcLine> listLine = null;
    /**
     * Word lists keyed by line index. setListLine looks up index i for line i, so every index from
     * 0 to the line count minus one needs a non-null list, or the word loop fails.
     */
    private ArrayMap<Integer, List<EcWord>> map_word = null;
    /**
     * Pixel height given to the last row's layout params. setListLine reads it once, before any
     * rows are built.
     */
    private int remainHeight = 0;

    public MyLinearLayout(Context context) {
        super(context);
        init();
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(getContext());
        views.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single direct child, so rows go into views rather than directly
        // into this view.
        addView(views);
    }

    @SuppressLint("InflateParams")
    private void addViewMethod(String translatio, String transcript, List<EcWord> list_word, final int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ec_line_transcript_item, null);
        final FlowView ecLineTranscriptText = (FlowView) view.findViewById(R.id.ecLineTranscript);
        final TextView ecLineTranslationText = (TextView) view.findViewById(R.id.ecLineTranslationText);
        final MyViewScore score = (MyViewScore) view.findViewById(R.id.item_score);
        ecLineTranslationText.setText(translatio);
        // Words are cut from the front of this remainder one after another, so the EcWord list has
        // to follow the transcript's word order.
        String remainingTranscript = transcript;
        for (final EcWord ecWord : list_word) {
            String actualWord = ECStringUtils.findStringBefore(ecWord.getOrthography(), remainingTranscript);
            // Drops as many leading characters as the returned text has, so the next word is
            // matched against what follows. A returned string longer than the remainder would make
            // substring throw here.
            remainingTranscript = remainingTranscript.substring(actualWord.length());
            TextView textView = defaultTextView(actualWord, true, position, ecLineTranscriptText);
            // The click handler reads this tag back to find which EcWord was tapped.
            textView.setTag(ecWord);
            // 创建LayoutParams，再添加进去
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ecLineTranscriptText.addView(textView, lp);
        }
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(ps);
        views.addView(view);
    }

    @SuppressLint("InflateParams")
    private void addViewMethodLast(String translatio, String transcript, List<EcWord> list_word, final int position, int h) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ec_line_transcript_item_last, null);
        final FlowView ecLineTranscriptText = (FlowView) view.findViewById(R.id.ecLineTranscript);
        final TextView ecLineTranslationText = (TextView) view.findViewById(R.id.ecLineTranslationText);
        final MyViewScore score = (MyViewScore) view.findViewById(R.id.item_score);
        ecLineTranslationText.setText(translatio);
        String remainingTranscript = transcript;
        for (final EcWord ecWord : list_word) {
            String actualWord = ECStringUtils.findStringBefore(ecWord.getOrthography(), remainingTranscript);
            remainingTranscript = remainingTranscript.substring(actualWord.length());
            TextView textView = defaultTextView(actualWord, true, position, ecLineTranscriptText);
            textView.setTag(ecWord);
            // 创建LayoutParams，再添加进去
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ecLineTranscriptText.addView(textView, lp);
        }
        // Unlike addViewMethod, this row's height is the fixed h rather than wrap-content, so the
        // last row takes exactly h pixels whatever its content. With the default remainHeight of 0
        // it gets no height.
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
        Log.e("TAG","设置的Params高度是:"+h);
        view.setLayoutParams(ps);
        views.addView(view);
    }

    private void setViewData() {
    }

    public abstract class ViewTag {
        public abstract void setVie(TextView textView, MyViewScore score);
    }

    /**
     * 通用text样式
     */
    @SuppressLint("InflateParams")
    private TextView defaultTextView(final String text, boolean showDefinition, final int position, ViewGroup ecLineTranscriptText) {
        // Inflated against the flow container with attachToRoot false, so its layout attributes
        // resolve against that parent while the caller adds it itself with its own params.
        TextView transcriptText = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.ec_transcript_text, ecLineTranscriptText, false
        );
        // 设置文字
        transcriptText.setText(text);
        if (showDefinition) {
            transcriptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes quotes, "...", "?", ",", "!" and "." anywhere in the word, with
                    // "..." taken out before single dots. For example "\"Wait...\" " becomes "Wait
                    // ".
                    String show_Word = text.replace("\"", "").replace("...", "").replace("?", "").replace(",", "").replace("!", "").replace(".", "");
                    if (show_Word.length() > 0) {
                        String last_str = show_Word.substring(show_Word.length() - 1, show_Word.length());
                        // After those removals only a trailing space can still match here, so in
                        // practice this trims one trailing space, turning "Wait " into "Wait".
                        if (last_str.equals(" ") || last_str.equals("?") || last_str.equals("!") || last_str.equals(".") ||
                                last_str.equals(",")) {
                            show_Word = show_Word.substring(0, show_Word.length() - 1);
                        }
                    }
                    ((EcWord) v.getTag()).setShow_word(show_Word);
                    // show_word is set before posting, so subscribers receive the EcWord with the
                    // cleaned text already on it, together with the row index.
                    EventBus.getDefault().post(new WordDialog(((EcWord) v.getTag()), position));
                }
            });
        }
        return transcriptText;
    }

    public List<EcLine> getListLine() {
        return listLine;
    }

    /**
     * Appends one row per line to whatever rows already exist; nothing is cleared first, and a
     * null list adds nothing. setMap_word and setRemainHeight must be called beforehand, because
     * both values are read here.
     */
    public void setListLine(List<EcLine> listLine) {
        this.listLine = listLine;
        int h = getRemainHeight();
        if (listLine != null) {
            map_word = getMap_word();
            for (int i = 0; i < listLine.size(); i++) {
                // The last line uses the "last" layout and the remaining height; every earlier line
                // uses the ordinary layout.
                if (i == listLine.size() - 1) {
                    addViewMethodLast(listLine.get(i).getTranslation(), listLine.get(i).getTranscript(), map_word.get(i), i, h);
                } else {
                    addViewMethod(listLine.get(i).getTranslation(), listLine.get(i).getTranscript(), map_word.get(i), i);
                }
            }
        }
    }

    public ArrayMap<Integer, List<EcWord>> getMap_word() {
        return map_word;
    }

    public void setMap_word(ArrayMap<Integer, List<EcWord>> map_word) {
        this.map_word = map_word;
    }

    public synchronized int getRemainHeight() {
        return remainHeight;
    }

    public void setRemainHeight(int remainHeight) {
        this.remainHeight = remainHeight;
    }

    public void notifyView(int tag, float score, int bg_color) {
    }
}
