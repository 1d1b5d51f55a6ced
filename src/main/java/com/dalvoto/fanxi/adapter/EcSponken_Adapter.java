/*
 * Builds one list row per SpokenBean, showing the line's translation, its transcript split into
 * per-word text views colored by pronunciation status, and a colored line score. getView cuts each
 * word off the front of the transcript in turn, tags each word view with its EcWord, and wires a
 * click that posts a WordDialog event on EventBus with the row position.
 * notifyDataSetChanged_Socre swaps in a new bean list and redraws. The last row gets the fixed
 * height passed to the constructor, while the other rows wrap their content.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.bean.SpokenBean;
import com.galteren.android.core.newdesign.events.WordDialog;
import com.galteren.android.core.newdesign.util.FlowView;
import com.galteren.android.core.newdesign.util.MyViewScore;
import com.galteren.android.core.util.ECStringUtils;
import com.dalvoto.fanxi.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 口语分析列表
 */
public class EcSponken_Adapter extends BaseAdapter {

	private Context context;
	private List<SpokenBean> list_bean;
	private LayoutInflater inflater;
	/**
	 * Height given to the last row's layout params; the other rows use WRAP_CONTENT.
	 */
	private int realHeight = 0;
	private long continue_Time = 3 * 1000;// 长按多长时间执行事件

	// Touch events
	private static final String RED="#e22828";//差
	private static final String GREED="#53aa3f";//好
	private static final String YELLOW="#c68127";//一般
	private static final String DEFAULT_COLR="#D8000000";//未评分颜色
	private static final int TOUCH_SLOP = 20;
	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;
	private boolean isReleased;
	private int mCounter;
	public EcSponken_Adapter(Context context, List<SpokenBean> list, int realHeight) {
		this.context = context;
		this.list_bean = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams params;
		View line = null;
		// Every call inflates a new row instead of reusing convertView, so there are no old word
		// views to clear before the FlowView is filled.
		if (position == list_bean.size() - 1) {
			line = inflater.inflate(R.layout.ec_line_transcript_item_last, null);
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, realHeight);
			line.setLayoutParams(params);
		} else {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			line = inflater.inflate(R.layout.ec_line_transcript_item, null);
			line.setLayoutParams(params);
		}
		FlowView ecLineTranscriptText = (FlowView) line
				.findViewById(R.id.ecLineTranscript);
		TextView ecLineTranslationText = (TextView) line
				.findViewById(R.id.ecLineTranslationText); // 中文翻译
		final MyViewScore myScore = (MyViewScore) line.findViewById(R.id.item_score);
		ecLineTranslationText.setText(list_bean.get(position).getEcLine()
				.getTranslation());
		String remainingTranscript = list_bean.get(position).getEcLine()
				.getTranscript();
		final List<EcWord> list_word=list_bean.get(position).getList_word();
		List<String> list_status=list_bean.get(position).getList_status();
		// Each word is searched for in what remains of the transcript, and the found text's length
		// is then cut off the front, so words must come in transcript order. When list_status is
		// non-null it is read at the same index, so it must hold at least as many entries as
		// list_word.
		for (int i = 0; i < list_word.size(); i++) {
			final String actualWord = ECStringUtils.findStringBefore(list_word
					.get(i).getOrthography(), remainingTranscript);
			remainingTranscript = remainingTranscript.substring(actualWord
					.length());
			TextView temp;
			if(list_status!=null){
				String status=list_status.get(i);
				if("GOOD".equals(status)){//好（绿色）
					temp = defaultTextView(actualWord, true, position,GREED);
				}else if("OKAY".equals(status)){//一般（黄色）
					temp = defaultTextView(actualWord, true, position,YELLOW);
				}else if("BAD".equals(status)){//差（红色）
					temp = defaultTextView(actualWord, true, position,RED);
				}else{
					temp = defaultTextView(actualWord, true, position,DEFAULT_COLR);
				}
				
			}else{
				temp = defaultTextView(actualWord, true, position,DEFAULT_COLR);
			}
			// The tag carries the EcWord that the click handler reads back to set its display word
			// and post the dialog event.
			temp.setTag(list_word.get(i));
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ecLineTranscriptText.addView(temp, lp);
		}
		// The score is scaled to a percent and truncated: 0.856 gives 85 and a green badge, 0.65
		// gives 65 and a yellow one, and anything below 0.01 gives 0 and skips the badge.
		if(list_bean.get(position).getLine_Score()!=null&&(int) (list_bean.get(position).getLine_Score()*100)!=0){
			myScore.setVisibility(View.VISIBLE);
			int temp=(int) (list_bean.get(position).getLine_Score()*100);
			myScore.setText(temp+"");
			if (temp >= 80 && temp <= 100) {//绿色
				myScore.setDefault_color(Color.parseColor("#53aa3f"));
			}else if(temp >=60 && temp <=79){//黄色
				myScore.setDefault_color(Color.parseColor("#ff9000"));
			}else{
				// Reached for scores under 60 and also for any score above 100, such as 120.
				myScore.setDefault_color(Color.parseColor("#e22828"));
			}
		}
		return line;
	}

	/**
	 * Default appearance settings for text views
	 */
	private TextView defaultTextView(final String text,// 单词
			final boolean showDefinition, final int position,//是否有解析，item位置
			String color) {// 单词颜色
		TextView temp = (TextView) inflater.inflate(
				R.layout.ec_transcript_text, null);
		temp.setText(text);
		temp.setTextColor(Color.parseColor(color));
		if (showDefinition) {
			temp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.e("TAG", "点击了:" + text);
				
						// Quotes, ellipses and ? , ! . are removed first, so afterwards only a
						// trailing space can still match the check below; "Hello, " becomes "Hello
						// " and then "Hello". The stripped word must not be empty, because its
						// last character is taken with substring.
						String show_Word=text.replace("\"", "").replace("...", "").replace("?", "").replace(",", "").replace("!", "").replace(".", "");;//要显示的单词
						String last_str=show_Word.substring(show_Word.length()-1, show_Word.length());
						if(last_str.equals(" ")||last_str.equals("?")||last_str.equals("!")||last_str.equals(".")||last_str.equals(",")){
							show_Word=show_Word.substring(0, show_Word.length()-1);
						}
						((EcWord)v.getTag()).setShow_word(show_Word);
						// The row position travels with the word so a subscriber on the default
						// bus can tell which line was tapped.
						EventBus.getDefault().post(new WordDialog((EcWord)v.getTag(),position));
				}
			});
		}
		return temp;
	}

	/**
	 * 更新单词得分
	 */
	public void notifyDataSetChanged_Socre(List<SpokenBean> spokenScore) {
		// The new list replaces the old reference outright, and getView reads scores and statuses
		// from it on the next redraw.
		this.list_bean = spokenScore;
		notifyDataSetChanged();
	}

	private class LongPressRunnable implements Runnable {

		public void run() {
			// Logs only when the counter has run down to zero or below and the touch was neither
			// released nor moved.
			if (mCounter <= 0 && !isReleased && !isMoved) {

				Log.e("TAG", "长按事件触发");
			}
		}
	}

}
