/*
 * Backs an editable history list in which each row shows a HistoryInfo's thumbnail, title,
 * subtitle, play time and level label. Rows are styled as one grouped card, with different
 * backgrounds for the top, middle and bottom rows. isSelected maps each position to a checked
 * flag: refreshMap resets it, selectAll sets every entry, and while the public bEditing flag is
 * on, getView shows a check icon read from that map. The constructor loads the level label strings
 * once so getView can compare against them. Rows are recycled through HistoryViewHolder, so every
 * bind resets any padding, background and visibility it may change.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.HistoryInfo;
import com.dalvoto.fanxi.util.PicassoUtil;
import com.dalvoto.fanxi.util.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryItemAdapter extends BaseAdapter {
	/**
	 * One static formatter is shared by every instance and renders play times as month-day and
	 * 24-hour time with seconds.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM-dd HH:mm:ss");
    private Context mContext;
    private ArrayList<HistoryInfo> mItems;
    public boolean bEditing = false;
    /**
     * Keyed by position. It must hold an entry for every position while bEditing is true, because
     * getView unboxes the stored value, so refreshMap must be called after the item list changes
     * size.
     */
    public Map<Integer, Boolean> isSelected;
    
    /**
     * Level label strings are resolved once here, and getView matches each row's level text
     * against them.
     */
    String main_myec,main_home,main_recent,smallboby,preschool,smallschool,juniorhighschool,adultenglish;

    public HistoryItemAdapter(Context context, ArrayList<HistoryInfo> arraylist){
    	mContext = context;
        mItems = arraylist;
        
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mItems.size(); i++) {
                isSelected.put(i, false);
        }
        
        main_myec=mContext.getResources().getString(R.string.main_myec);
		main_home=mContext.getResources().getString(R.string.main_home);
		main_recent=mContext.getResources().getString(R.string.main_recent);
		smallboby=mContext.getResources().getString(R.string.smallboby);
		preschool=mContext.getResources().getString(R.string.preschool);
		smallschool=mContext.getResources().getString(R.string.smallschool);
		juniorhighschool=mContext.getResources().getString(R.string.juniorhighschool);
		adultenglish=mContext.getResources().getString(R.string.adultenglish);
    }

    @Override
    public int getCount() {
            return mItems.size();
    }

    @Override
    public Object getItem(int position) {
            return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }
    
    /**
     * Rebuilds the map with one unchecked entry per current item and drops keys for positions that
     * no longer exist; unlike selectAll, it does not redraw.
     */
    public void refreshMap() {
        isSelected.clear();
        for (int i = 0; i < mItems.size(); i++) {
                isSelected.put(i, false);
        }
    }

    /**
     * Sets every current position to bChecked and redraws so the check icons update.
     */
    public void selectAll(boolean bChecked) {
        for (int i = 0; i < mItems.size(); i++) {
                isSelected.put(i, bChecked);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryInfo info = mItems.get(position);
        HistoryViewHolder viewholder;
        if (convertView == null) {
                viewholder = new HistoryViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.historyitem, null);
                
                viewholder.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
                
                viewholder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewholder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                viewholder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                
                viewholder.tv_playtime = (TextView) convertView.findViewById(R.id.tv_playtime);
                viewholder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
                viewholder.tv_level = (TextView) convertView.findViewById(R.id.tv_level_one);
                viewholder.tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
                
                convertView.setTag(viewholder);
        } else {
                viewholder = (HistoryViewHolder) convertView.getTag();
        }
        
        String url = info.curItem.getPicUrl();
        PicassoUtil.loadingXuexiNetImage(mContext, url, viewholder.iv_video);
        
        // The footer and padding are reset first because a recycled row may have come from the
        // first or last position; only the branches below turn them back on.
        viewholder.tv_bottom.setVisibility(View.GONE);
        convertView.setPadding(ResUtil.dip2px(mContext, 0), 0, 0, ResUtil.dip2px(mContext, 0));
        // Position 0 gets an 8dp top padding. A single-item list uses one full card background;
        // otherwise rows use the top, bottom and middle pieces, and the last row also shows
        // tv_bottom.
        if(position== 0){
        	convertView.setPadding(ResUtil.dip2px(mContext, 0), ResUtil.dip2px(mContext, 8), 0, ResUtil.dip2px(mContext, 0));
        	if(mItems.size() == 1){
        		viewholder.content_layout.setBackgroundResource(R.drawable.channelitem_bg);	
        	}else{
        		viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_top);
            }
        }else if(position== (mItems.size()-1)){
        	viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_bottom);
        	viewholder.tv_bottom.setVisibility(View.VISIBLE);
        }else{
        	viewholder.content_layout.setBackgroundResource(R.drawable.item_bg_middle);
        }
        
        viewholder.tv_title.setText(info.curItem.getTitle());
        viewholder.tv_subtitle.setText(info.curItem.getSubTitle());
        
        String strTemp = dateFormater.format(info.timePlay);
        viewholder.tv_playtime.setText(strTemp);
        
        // An empty level splits into one empty string and shows main_myec. A level such as "A/B"
        // splits into two parts and skips this block, so strType stays empty and the label_buy
        // background is chosen below.
        String[] str_level = info.level.split("/");
        String strType="";
        if(str_level.length==1){
           	if(str_level[0].equals("")||str_level[0].equals(null)){
        		 viewholder.tv_level.setText(main_myec);
        		 strType=main_myec;
        	}else{
        		 viewholder.tv_level.setText(str_level[0]);
        		 strType=str_level[0];
        	}
           	
        }
        
        // The level is compared against the localized strings loaded in the constructor: main_myec
        // gets the book background, main_recent the channel background, and any other value the
        // buy background.
        if(strType.equals(main_myec)){
    		viewholder.tv_level.setBackgroundResource(R.drawable.label_book);
    	}else if(strType.equals(main_recent)){
    		viewholder.tv_level.setBackgroundResource(R.drawable.label_channel);
    	}else{
    		viewholder.tv_level.setBackgroundResource(R.drawable.label_buy);
    	}
        
        // The check icon is hidden outside edit mode; inside it, the icon's background follows
        // this position's entry in isSelected.
        if(bEditing){
        	viewholder.iv_check.setVisibility(View.VISIBLE);
        	if(isSelected.get(position))
        	{
        		viewholder.iv_check.setBackgroundResource(R.drawable.btn_check_on_emui);
        	}
        	else
        	{
        		viewholder.iv_check.setBackgroundResource(R.drawable.btn_check_off_emui);
        	}
        }
        else{
        	viewholder.iv_check.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    
    /**
     * Holds a row's views so recycled rows skip findViewById; iv_check is public, so code outside
     * the adapter can reach it.
     */
    public class HistoryViewHolder {

    	RelativeLayout content_layout;
    	
        TextView tv_title;  //视图标题
        TextView tv_subtitle;  //视图字幕
        TextView tv_playtime;
        TextView tv_level;
        TextView tv_bottom;
        public ImageView iv_check;
        ImageView iv_video;
    }
}
