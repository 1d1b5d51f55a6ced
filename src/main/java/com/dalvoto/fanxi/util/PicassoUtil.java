/*
 * Shows remote images in ImageView widgets through the shared Universal Image Loader instance,
 * using display options from ECApplication that carry a placeholder drawable chosen per method.
 * Each method sets that same drawable directly when the URL is the empty string, and none of them
 * reads the Context parameter.
 */
package com.dalvoto.fanxi.util;

import android.content.Context;
import android.widget.ImageView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.ui.ECApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PicassoUtil
{

    /**
     * 加载网络图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadingNetImage(Context context, String url, ImageView imageView)
    {
        // "".equals(url) is false for null, so a null URL still goes to the loader. Only the exact
        // empty string takes the direct placeholder branch.
        if (!"".equals(url))
        {
            ImageLoader.getInstance().displayImage(url, imageView, ECApplication.getCacheOptions(R.drawable.default_thumbnail));
        } else
        {
            imageView.setImageResource(R.drawable.default_thumbnail);
        }
    }


    public static void loadingXuexiNetImage(Context context, String url, ImageView imageView)
    {
        if (!"".equals(url))
        {
            // Same flow as loadingNetImage, except that the display options come from
            // getxuexiCacheOptions.
            ImageLoader.getInstance().displayImage(url, imageView, ECApplication.getxuexiCacheOptions(R.drawable.default_thumbnail));
        } else
        {
            imageView.setImageResource(R.drawable.default_thumbnail);
        }
    }


    /**
     * 加载网络图片
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadingBookShelf(Context context, String url, ImageView imageView)
    {
        if (!"".equals(url))
        {
            // Uses the same cache options builder as loadingNetImage, but with the bookshelf
            // loading drawable as the placeholder.
            ImageLoader.getInstance().displayImage(url, imageView, ECApplication.getCacheOptions(R.drawable.videolist_loading));

        } else
        {
            imageView.setImageResource(R.drawable.videolist_loading);
        }
    }


    /**
     * Same flow as loadingBookShelf, with the list-style loading drawable.
     */
    public static void loadingBookShelflist(Context context, String url, ImageView imageView)
    {
        if (!"".equals(url))
        {
            ImageLoader.getInstance().displayImage(url, imageView, ECApplication.getCacheOptions(R.drawable.bookshelf_list_loading));

        } else
        {
            imageView.setImageResource(R.drawable.bookshelf_list_loading);
        }
    }
}
