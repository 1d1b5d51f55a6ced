/*
 * Feeds a list widget with BookShelf thumbnails that repeat endlessly: getCount reports a huge
 * count, and each position is mapped back onto the real list with a modulo. Images load through
 * PicassoUtil into a recycled holder. notifyDataSetChanged(List) swaps in new data and treats null
 * as an empty list.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;
import java.util.List;

public class HotVideoItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<BookShelf> mItems;

    public boolean mbShowStatus = false;
    public boolean mbShowCategory = false;

    public HotVideoItemAdapter(Context context, List<BookShelf> arraylist){
    	
    	mContext = context;
        
        if (arraylist != null)
        		mItems = arraylist;
        else
        		mItems = new ArrayList<BookShelf>();
    }

    // Near-infinite count so the items repeat endlessly
    @Override  
    public int getCount() {
           if (mItems.isEmpty())
                   return 0;
           // This is the largest multiple of the list size that does not exceed Integer.MAX_VALUE,
           // so every item appears equally often without overflow; 3 items give 3 × 715827882 =
           // 2147483646.
           return mItems.size() * (Integer.MAX_VALUE / mItems.size());   
    }

    @Override
    public Object getItem(int position) {
        // Position 7 of a 3-item list maps to item 1. This relies on getCount returning 0 for an
        // empty list, since the modulo would otherwise divide by zero.
        return mItems.get(position % mItems.size());
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookShelf info = mItems.get(position % mItems.size()); 
        HotViewHolder viewholder;
        if (convertView == null) {
                viewholder = new HotViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.hotviewitem, null);
                viewholder.mImageView = (ImageView) convertView.findViewById(R.id.image_thumbnail);
                convertView.setTag(viewholder);
        } else {
                viewholder = (HotViewHolder) convertView.getTag();
        }

        String url = info.getImgUrl();
        PicassoUtil.loadingNetImage(mContext,url,viewholder.mImageView);
        
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws; null becomes an empty list, which makes getCount
     * return 0.
     */
    public void notifyDataSetChanged(List<BookShelf> listUpdata) {
    	if (listUpdata != null)
    		mItems = listUpdata;
        else
        	mItems = new ArrayList<BookShelf>();
        
        notifyDataSetChanged();
    }
    
    private class HotViewHolder {

        ImageView mImageView;

    }
    
}
