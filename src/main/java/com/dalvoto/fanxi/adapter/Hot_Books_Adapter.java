/*
 * Shows BookFace entries as book-shelf tiles, each with a rounded cover image, a description and a
 * status label. Covers load through the universal ImageLoader, using cache options that
 * ECApplication builds from the default thumbnail drawable. Views are recycled through a
 * ViewHolder. A null list, whether passed at construction or to notifyDataSetChanged(List), is
 * replaced by an empty one, so the list field is never null.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.api.StringUtils;
import com.dalvoto.fanxi.bean.BookFace;
import com.dalvoto.fanxi.ui.ECApplication;
import com.dalvoto.fanxi.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Hot_Books_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<BookFace> list_Subject;

    public Hot_Books_Adapter(List<BookFace> list_Subject, Context context) {
        if (list_Subject != null)
            this.list_Subject = list_Subject;
        else
            this.list_Subject = new ArrayList<BookFace>();

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_Subject.size();
    }

    @Override
    public Object getItem(int position) {
        return list_Subject.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_first_item_bookshelf,
                    null);
            holder.hot_item_bookshelf_iv = (RoundAngleImageView) convertView
                    .findViewById(R.id.hot_item_bookshelf_iv);
            holder.hot_item_bookshelf_tv = (TextView) convertView
                    .findViewById(R.id.hot_item_bookshelf_tv);
            holder.iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind starts a load for this row's cover URL, so a recycled image view is always
        // given the current item's image.
        ImageLoader.getInstance().displayImage(
                list_Subject.get(position).getImageUrl(),
                holder.hot_item_bookshelf_iv,
                ECApplication.getCacheOptions(R.drawable.default_thumbnail));
        // Concatenating with an empty string turns a null description into the text "null" rather
        // than passing null to setText.
        holder.hot_item_bookshelf_tv.setText(""
                + list_Subject.get(position).getDescription());
        // The label view and the row's status are handed to StringUtils.setLable on every bind, so
        // recycled rows get the current item's label.
        StringUtils.setLable(holder.iv_label,list_Subject.get(position).getStatus());

        return convertView;
    }

    /**
     * Replaces the backing list by reference and redraws; null clears the shelf.
     */
    public void notifyDataSetChanged(List<BookFace> list) {
        if (list != null)
            this.list_Subject = list;
        else
            list_Subject = new ArrayList<BookFace>();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RoundAngleImageView hot_item_bookshelf_iv;
        private TextView hot_item_bookshelf_tv;
        private ImageView iv_label;
    }
}
