/*
 * ListView adapter that draws each SpokenBean as a transcript row. A row shows the line's
 * translation, a FlowView holding one clickable, colour-coded TextView per word, and a score badge
 * when a score exists. Each word view carries its EcWord as a tag. Tapping a word cleans its text,
 * stores it on that EcWord and posts a WordDialog on EventBus with the row position.
 * notifyDataSetChanged_Socre swaps in a new list and redraws.
 */
package com.galteren.android.core.newdesign.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.newdesign.events.WordDialog;
import com.galteren.android.core.newdesign.util.FlowView;
import com.galteren.android.core.newdesign.util.MyViewScore;
import com.galteren.android.core.util.ECStringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EcSponken_Adapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Height in pixels given to the last row only; every other row wraps its content.
     */
    private int realHeight = 0;
    private List<SpokenBean> list_bean;

    private Context context;

    private long continue_Time = 3000;
    private static final int TOUCH_SLOP = 20;
    private static final String DEFAULT_COLOR = "#D8000000";
    private static final String GREED = "#53aa3f";
    private static final String YELLOW = "#c68127";
    private static final String RED = "#e22828";
    private int mCounter;
    private boolean isReleased;
    private boolean isMoved;
    private int mLastMotionX;
    private int mLastMotionY;

    public EcSponken_Adapter(Context context, List<SpokenBean> list_bean, int realHeight) {
        this.context = context;
        this.list_bean = list_bean;
        this.realHeight = realHeight;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_bean.size();
    }

    @Override
    public Object getItem(int position) {
        return list_bean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View itemView;
        // Each call inflates a fresh row instead of reusing view, so the FlowView starts empty
        // before this call's words are added.
        if (position == list_bean.size() - 1) {
            itemView = inflater.inflate(R.layout.ec_line_transcript_item_last, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realHeight);
            itemView.setLayoutParams(params);
        } else {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView = inflater.inflate(R.layout.ec_line_transcript_item, null);
            itemView.setLayoutParams(params);
        }
        FlowView ecLineTranscriptText = (FlowView) itemView.findViewById(R.id.ecLineTranscript);
        TextView ecLineTranslationText = (TextView) itemView.findViewById(R.id.ecLineTranslationText);
        MyViewScore myScore = (MyViewScore) itemView.findViewById(R.id.item_score);
        ecLineTranslationText.setText(list_bean.get(position).getEcLine().getTranslation());
        String remainingTranscript = list_bean.get(position).getEcLine().getTranscript();
        // 这里获取的是一行的所有单词
        final List<EcWord> list_word = list_bean.get(position).getList_word();
        // 这里获取的是一行所有单词状态,非空时才有数据
        final List<String> list_status = list_bean.get(position).getList_status();
        for (int i = 0; i < list_word.size(); i++) {
            // Each word's text is taken from the front of the remaining transcript, keeping the
            // transcript's own punctuation and spacing. If the call returns "Hi, " for the word
            // Hi, the next word is looked for in the text after it.
            String actualWord = ECStringUtils.findStringBefore(list_word.get(i).getOrthography(), remainingTranscript);
            remainingTranscript = remainingTranscript.substring(actualWord.length());
            TextView textView;
            // list_status is null when the line has no word statuses; otherwise it is read at the
            // same index as list_word, so it needs at least as many entries.
            if (list_status != null) {
                String status = list_status.get(i);
                // GOOD gives green, OKAY yellow and BAD red; any other status, including null,
                // keeps the default colour.
                if ("GOOD".equals(status)) {
                    textView = defaultTextView(actualWord, true, position, GREED);
                } else if ("OKAY".equals(status)) {
                    textView = defaultTextView(actualWord, true, position, YELLOW);
                } else if ("BAD".equals(status)) {
                    textView = defaultTextView(actualWord, true, position, RED);
                } else {
                    textView = defaultTextView(actualWord, true, position, DEFAULT_COLOR);
                }
            } else {
                textView = defaultTextView(actualWord, true, position, DEFAULT_COLOR);
            }
            // The click listener reads this tag to find the word's EcWord.
            textView.setTag(list_word.get(i));
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ecLineTranscriptText.addView(textView, lp);
        }

        // 得分,有数据才显示并进行颜色划分
        if (list_bean.get(position).getLine_Score() != null && (int) (list_bean.get(position).getLine_Score() * 100) != 0) {
            myScore.setVisibility(View.VISIBLE);
            int score = (int) (list_bean.get(position).getLine_Score() * 100);
            myScore.setText(score + "");
            // Worked bands: 0.853 gives 85, green; 0.799 gives 79, orange; 0.42 gives 42, red. Any
            // value above 100 also falls into the red branch.
            if (score >= 80 && score <= 100) {
                myScore.setDefault_color(Color.parseColor("#53aa3f"));
            } else if (score >= 60 && score <= 79) {
                myScore.setDefault_color(Color.parseColor("#ff9000"));
            } else {
                myScore.setDefault_color(Color.parseColor("#e22828"));
            }
        }
        return itemView;
    }

    //初始化单词布局,flase的时候表示不可点击
    private TextView defaultTextView(final String text, final boolean showDefinition, final int position, String color) {
        TextView transcriptText = (TextView) inflater.inflate(R.layout.ec_transcript_text, null);
        transcriptText.setText(text);
        transcriptText.setTextColor(Color.parseColor(color));
        // getView always passes true, so every word in every row is clickable.
        if (showDefinition) {
            transcriptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("TAG", "点击了:" + text);
                    // 对单词进行处理
                    String show_Word = text.replace("\"", "").replace("...", "").replace("?", "").replace(",", "").replace("!", "").replace(".", "");
                    String last_str = show_Word.substring(show_Word.length() - 1, show_Word.length());
                    if (last_str.equals(" ") || last_str.equals("?") || last_str.equals("!") || last_str.equals(".") || last_str.equals(",")) {
                        show_Word = show_Word.substring(0, show_Word.length() - 1);
                    }

                    ((EcWord) view.getTag()).setShow_word(show_Word);
                    // The cleaned text is written onto the EcWord inside the bean list, so it
                    // stays there after the dialog. Subscribers receive that EcWord and the row
                    // position.
                    EventBus.getDefault().post(new WordDialog((EcWord) view.getTag(), position));
                }
            });
        }
        return transcriptText;
    }

    //刷新数据
    public void notifyDataSetChanged_Socre(List<SpokenBean> this_list) {
        // Keeps the caller's list reference rather than a copy, so later edits to this_list appear
        // on the next redraw.
        this.list_bean = this_list;
        notifyDataSetChanged();
    }

    /**
     * Only logs. A long press counts when mCounter is zero or below and the touch was neither
     * released nor moved.
     */
    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (mCounter <= 0 && !isReleased && !isMoved) {
                Log.e("TAG", "长按事件触发");
            }
        }
    }

}
