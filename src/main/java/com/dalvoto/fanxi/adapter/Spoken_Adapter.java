/*
 * Builds one ViewPager page per SpokenBean, showing a spoken line's translation, its transcript
 * split into one coloured TextView per word, and a score badge. instantiateItem decides which band
 * the line score falls in. It then walks the word list alongside the per-word status list and adds
 * a TextView from defaultTextView for each word into a FlowView. Each word view carries its EcWord
 * as a tag, so a tap can write the cleaned word back onto that EcWord. Pages are keyed by their
 * own root view, and getItemPosition forces every page to be rebuilt after the adapter is notified
 * of a change.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.newdesign.util.FlowView;
import com.galteren.android.core.util.ECStringUtils;
import com.dalvoto.fanxi.R;

import java.util.List;

public class Spoken_Adapter extends PagerAdapter {
    private LayoutInflater inflater; 
    private List<SpokenBean> list_bean;
    private Context context;
    /**
     * The colour constants are for the per-word statuses GOOD, OKAY, BAD, and for any other status
     * or an unscored line.
     */
    private static final String YELLOW = "#c68127";
    private static final String GREED = "#53aa3f";
    private static final String RED = "#e22828";
    private static final String DEFAULT_COLOR = "#D8000000";
    
    public Spoken_Adapter(Context context,List<SpokenBean> list_bean){
        this.context=context;
        this.list_bean=list_bean;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Shows the page's place as position plus one over the total; the third of ten pages reads
        // 3/10.
        View convertView = inflater.inflate(R.layout.ec_line_transcript_item_last, null); 
        TextView tv_index=(TextView)convertView.findViewById(R.id.tv_index);
        tv_index.setText((position+1)+"/"+list_bean.size());
        final TextView tv_scroe = (TextView) convertView.findViewById(R.id.tv_scroe);
        int scroe=0;
        // The line score is multiplied by 100 and truncated. For example, 0.856 gives 85 and the
        // green band, 0.65 gives 65 and yellow, and 0.004 gives 0 and is hidden. This scroe value
        // also decides below whether words are coloured at all.
        if ((list_bean.get(position).getLine_Score() != null)
                && list_bean.get(position).getLine_Score() != 0) 
        {
            scroe=(int)(list_bean.get(position).getLine_Score() * 100);
            if (scroe >= 80 && scroe <= 100)
            {
                tv_scroe.setBackground(context.getResources().getDrawable(R.drawable.ec_grade_bg_green));
                tv_scroe.setVisibility(View.VISIBLE);
                
            }
            else if (scroe < 80 && scroe >= 60)
            {
                tv_scroe.setBackground(context.getResources().getDrawable(R.drawable.ec_grade_bg_yellow));
                tv_scroe.setVisibility(View.VISIBLE);
            }
            else if(scroe == 0)
            {
                tv_scroe.setVisibility(View.INVISIBLE);
            }
            else 
            {
                tv_scroe.setBackground((context.getResources().getDrawable(R.drawable.ec_grade_bg_red)));
            }
        }
        FlowView ecLineTranscriptText = (FlowView) convertView.findViewById(R.id.ecLineTranscript);
        TextView ecLineTranslationText = (TextView) convertView.findViewById(R.id.ecLineTranslationText);
        ecLineTranslationText.setText(list_bean.get(position).getEcLine().getTranslation());
        
        // remainingTranscript starts as the whole line transcript and is consumed from the front
        // as words are matched.
        String remainingTranscript = list_bean.get(position).getEcLine().getTranscript();
        List<EcWord> list_word = list_bean.get(position).getList_word();
        List<String> list_status = list_bean.get(position).getList_status();
        int word_size=list_word.size();
        int status_size=list_status.size();
        for(int i=0; i<word_size; i++) 
        {
            TextView textView;
            // After each match, as many leading characters as the returned piece has are dropped.
            // This way the next word's lookup starts past the text already used, and words must be
            // processed in order.
            String actualWord = ECStringUtils.findStringBefore(list_word.get(i).getOrthography(), remainingTranscript);
            remainingTranscript = remainingTranscript.substring(actualWord.length());
            //文字颜色，在这个地方加样式  黄色 #c68127    红色 #e22828   绿色#53aa3f   黑色D8000000
            if (list_status.size() == 0 || scroe==0) 
            {
                textView=defaultTextView(actualWord, true,  position, DEFAULT_COLOR);
            } 
            else 
            {
                // When there are fewer statuses than words, the loop stops and the remaining words
                // get no view. For example, with 5 words and 3 statuses, only the first 3 words
                // appear.
                if(i >= status_size) 
                {
                    break;
                }
                String status = list_status.get(i);
                if ("GOOD".equals(status)) 
                {
                    textView=defaultTextView(actualWord, true,  position, GREED);
                } 
                else if ("OKAY".equals(status)) 
                {
                    textView=defaultTextView(actualWord, true,  position, YELLOW);
                } 
                else if ("BAD".equals(status)) 
                {
                    textView=defaultTextView(actualWord, true,  position, RED);
                } 
                else 
                {
                    textView=defaultTextView(actualWord, true, position, DEFAULT_COLOR);
                }
            }
            // The EcWord tag is what the click listener in defaultTextView reads back from the
            // tapped view.
            textView.setTag(list_word.get(i));
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            ecLineTranscriptText.addView(textView, lp);

        }
        // This runs after the band branch and takes precedence over it, except that a score that
        // truncates to 0 stays hidden. A null or zero score hides the score view with GONE.
        if ((list_bean.get(position).getLine_Score() != null)
                && list_bean.get(position).getLine_Score() != 0)
        {
            int score = (int) (list_bean.get(position).getLine_Score() * 100);
            tv_scroe.setText(String.valueOf(score));
            if (score != 0)
            {
                tv_scroe.setVisibility(View.VISIBLE);
            }
        } 
        else 
        {
            tv_scroe.setVisibility(View.GONE);
        }
        // The page must be added to the container and returned as the same object, because
        // isViewFromObject compares them by identity.
        container.addView(convertView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        return convertView;
    }
    
    /**
     * Inflates one word view in the given colour. When showDefinition is true, it adds a tap
     * handler that records a cleaned copy of the word on the tagged EcWord.
     */
    private TextView defaultTextView(final String text, boolean showDefinition, final int position, String color) {
        final TextView transcriptText = (TextView) inflater.inflate(R.layout.ec_transcript_text, null);
        transcriptText.setText(text);
        transcriptText.setTextColor(Color.parseColor(color));
        if (showDefinition) {
            transcriptText.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    Log.e("TAG","点击了:"+text);
                    // The quote, ellipsis, ?, comma, ! and . characters are removed everywhere,
                    // and then one trailing space or punctuation mark is trimmed. For example,
                    // "Hello," with a trailing space becomes "Hello " and then "Hello".
                    String show_Word=text.replace("\"", "").replace("...", "").replace("?", "").replace(",", "").replace("!", "").replace(".", "");
                    String last_str=show_Word.substring(show_Word.length()-1, show_Word.length());
                    if(last_str.equals(" ")||last_str.equals("?")||last_str.equals("!")||last_str.equals(".")||last_str.equals(",")){
                        show_Word=show_Word.substring(0, show_Word.length()-1);
                    }
                    ((EcWord) v.getTag()).setShow_word(show_Word);
                }

            });
        }

        return transcriptText;
    }
    @Override
    public int getCount() {
    	return list_bean.size(); 
    }
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;  
    }  
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object); 
    }
    
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;//getItemPosition()返回POSITION_NONE，PagerAdapter即会在适当时机进行内容重现
    }
    /**
     * Only swaps the list reference. The caller still has to call notifyDataSetChanged, and
     * POSITION_NONE then makes the pager rebuild every page from the new list.
     */
    public void setList(List<SpokenBean> list_bean2) {
        this.list_bean=list_bean2;
    }
}
