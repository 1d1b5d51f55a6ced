/*
 * Binds a list of TypeAndResourceBo entries to rows, each holding the entry's type name above a
 * nested grid of that entry's videos. getView reuses row views through a ViewHolder kept in the
 * view tag. On every call it rebinds all listeners and builds a fresh grid adapter, so a recycled
 * row keeps neither the previous entry's videos nor its click targets. A header layout click
 * starts Channel_Info with the type's name and id, a click on the title text goes to
 * RecommendTitleListener, and a grid cell click starts CourseStudyActivity for that video.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.bean.TypeAndResourceBo;
import com.dalvoto.fanxi.bean.VideoWithTypeBo;
import com.dalvoto.fanxi.ui.Channel_Info;
import com.dalvoto.fanxi.ui.CourseStudyActivity;
import com.dalvoto.fanxi.ui.RecommendTitleListener;
import com.dalvoto.fanxi.util.ImageUtil;
import com.dalvoto.fanxi.view.MyGridView;
import com.dalvoto.fanxi.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows one type's name above a grid of its videos. Tapping the name opens QualityActivity
 * and the rest of the header Channel_Info for that type; tapping a grid cell opens
 * CourseStudyActivity for that video.
 */
public class Hot_Type_Video_Adapter extends BaseAdapter {

    private Context context;
    private List<TypeAndResourceBo> list;
    private LayoutInflater mInflater;

    public Hot_Type_Video_Adapter(Context context, List<TypeAndResourceBo> list) {
        this.context = context;
        // A null list becomes an empty list, so getCount and getView never dereference null.
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<TypeAndResourceBo>();
        }
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
        final ViewHolder pHolder;
        if (convertView == null) {
            pHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_type_video_item, null);
            pHolder.hot_type_video_tv = (TextView) convertView.findViewById(R.id.hot_type_video_tv);
            pHolder.hot_type_video_gv = (MyGridView) convertView.findViewById(R.id.hot_type_video_gv);
            pHolder.hot_rl_type_video = (RelativeLayout) convertView.findViewById(R.id.hot_rl_type_video);
            convertView.setTag(pHolder);
        } else {
            pHolder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" turns the name into a String; a null name shows as the text
        // "null".
        pHolder.hot_type_video_tv.setText(list.get(position).getTypeName() + "");
        pHolder.hot_type_video_tv.setOnClickListener(new RecommendTitleListener(context, list.get(position)));
        // A new grid adapter is built on each bind, so a recycled row shows only this position's
        // videos.
        Hot_Type_Video_GridView_Adapter mAdapter = new Hot_Type_Video_GridView_Adapter(context,
                list.get(position).getVideos());
        pHolder.hot_type_video_gv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(list.get(position).getVideos());
        // The row layout and the title text carry separate listeners, so the screen opened depends
        // on which view takes the tap.
        pHolder.hot_rl_type_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(context, Channel_Info.class);
                // The listener reads the list when the click happens, not when the row is bound.
                // After notifyDataSetChanged(List), a stale row click reads the new list's entry
                // at the same index.
                mIntent.putExtra("title", list.get(position).getTypeName());
                mIntent.putExtra("id", list.get(position).getTypeId());
                mIntent.putExtra("videoType", "hotType");
                context.startActivity(mIntent);
            }
        });
        pHolder.hot_type_video_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // position1 indexes the videos of the row at position, and the grid adapter was
                // built from that same getVideos() list. The indices match only while that list is
                // unchanged.
                VideoWithTypeBo mVideo = list.get(position).getVideos().get(position1);
                MyImageView icon = (MyImageView) view.findViewById(R.id.hot_item_bookshelf_iv);
                ImageUtil.changeLight(icon, 0);
                // A null video still gets the icon call above but starts no activity.
                if (mVideo != null) {
                    Intent intent = new Intent(context, CourseStudyActivity.class);
                    intent.putExtra("title", mVideo.getTitle());
                    intent.putExtra("videoid", mVideo.getId());
                    intent.putExtra("isFromAct", "NewMain");
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Swaps the backing list, turning null into an empty list, then calls the no-argument
     * BaseAdapter refresh so the list view redraws its rows.
     */
    public void notifyDataSetChanged(List<TypeAndResourceBo> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<TypeAndResourceBo>();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Caches the three child views found at inflation, so a rebind skips findViewById.
     */
    private class ViewHolder {
        private TextView hot_type_video_tv;
        private MyGridView hot_type_video_gv;
        private RelativeLayout hot_rl_type_video;
    }
}
