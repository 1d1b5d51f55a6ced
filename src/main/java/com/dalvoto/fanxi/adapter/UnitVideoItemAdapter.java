/*
 * Binds VideoWithTypeBo items to rows of R.layout.videoitem. On each bind the item is converted
 * into a fresh BookShelf, and the row is filled from it. Recycled rows are reused through the
 * HotViewHolder kept in their tag. The thumbnail, titles and a played badge are filled in, with
 * the badge shown only when the item's resource status is 1.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.util.PicassoUtil;

import java.util.ArrayList;

public class UnitVideoItemAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VideoWithTypeBo> mItems;
    private Handler mHandler;
    public boolean mbShowStatus = false;
    public boolean mbShowCategory = false;
    private String play;
    private boolean mbBookShelf = false;

    public UnitVideoItemAdapter(Context context,
            ArrayList<VideoWithTypeBo> items)
    {
        mContext = context;
        mItems = items;
        // The play label is read once at construction.
        play = mContext.getResources().getString(R.string.play);

    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids equal positions and are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotViewHolder viewholder;
        // A new BookShelf is built from the item on every bind, so changes made to it here never
        // reach the list element.
        final BookShelf bookshelf = new BookShelf();
        bookshelf.fromTypeBo(mItems.get(position));
        // Child views are looked up only for a newly inflated row. A recycled row reads its cached
        // holder, so the layout must contain every id used here.
        if (convertView == null)
        {
            viewholder = new HotViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.videoitem, null);
            viewholder.tv_main_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewholder.iv_video = (ImageView) convertView
                    .findViewById(R.id.iv_video);
            viewholder.tv_status = (TextView) convertView
                    .findViewById(R.id.tv_status);
            viewholder.tv_child_title = (TextView) convertView
                    .findViewById(R.id.tv_subtitle);
            viewholder.item_layout = (RelativeLayout) convertView
                    .findViewById(R.id.item_layout);
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (HotViewHolder) convertView.getTag();
        }

        // The picture URL comes from the converted BookShelf, not from the original item.
        PicassoUtil.loadingBookShelf(mContext, bookshelf.getPicUrl(),
                viewholder.iv_video);
        // Marquee scrolling in a TextView runs only while it is selected, so both titles are
        // selected on each bind.
        viewholder.tv_main_title.setSelected(true);
        viewholder.tv_child_title.setSelected(true);
        viewholder.tv_main_title.setText(bookshelf.getTitle());
        String sub_title = bookshelf.getSubTitle();
        // A null subtitle becomes an empty string, which also clears text left on a recycled row.
        if (sub_title == null)
        {
            viewholder.tv_child_title.setText("");
        }
        else
        {
            viewholder.tv_child_title.setText(""
                    + bookshelf.getSubTitle());
        }
        // Resource status is read from the original list item. Any value other than 1 hides the
        // badge with GONE.
        if (mItems.get(position).getResourceStatus() == 1)
        {
            // a recycled row may have been hidden before
            viewholder.tv_status.setVisibility(View.VISIBLE);
            // The badge text is cleared so that only its background drawable shows.
            viewholder.tv_status.setText("");
            viewholder.tv_status.setBackgroundResource(R.drawable.yibofang);
        }
        else
        {
            viewholder.tv_status.setVisibility(View.GONE);
        }
        if (position != 0)
        {
            mItems.size();
        }
        return convertView;
    }

    private class HotViewHolder {
        private RelativeLayout item_layout;
        private TextView tv_main_title;
        private ImageView iv_video;
        private TextView tv_child_title;
        private TextView tv_time_play;
        private TextView tv_status;
    }
}
