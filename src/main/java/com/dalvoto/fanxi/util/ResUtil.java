/*
 * Static helpers that fetch resource strings, convert between dp and px using the display density,
 * and set list item padding by position.
 */
package com.dalvoto.fanxi.util;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class ResUtil {

    public static String getStringRES(Context context, int str) {
        String s = context.getResources().getString(str);
        return s;
    }


    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer. For
        // example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的像素 转成为 dip 的单位
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding; for example, 21 px at density 2.0 gives 10.5 + 0.5 = 11.0, which
        // becomes 11.
        return (int) (pxValue / scale + 0.5f);
    }



    public static void setListViewPadding(View convertView, int position, Context mContext, ArrayList mItems) {
        // The first item gets 8 dp top padding and the last gets 16 dp bottom padding, with no
        // vertical padding elsewhere; horizontal padding is always 8 dp. A one-item list matches
        // position 0 first, so it gets the top padding but not the bottom.
        if (position == 0) {
            convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 8), dip2px(mContext, 8), dip2px(mContext, 0));
        } else if (position == mItems.size() - 1) {

            convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 0), dip2px(mContext, 8), dip2px(mContext, 16));
        } else {
            convertView.setPadding(dip2px(mContext, 8), dip2px(mContext, 0), dip2px(mContext, 8), dip2px(mContext, 0));
        }
    }
}
