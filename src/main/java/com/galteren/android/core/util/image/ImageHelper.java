package com.galteren.android.core.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads pictures from the network into image views.
 */
public class ImageHelper {

    private ImageHelper() {
    }

    /**
     * Loads the picture at uri into the view; with fit, it is scaled to the view's size. A blank
     * uri clears the view and reports an error to the callback.
     */
    public static void loadFromURI(Context context, ImageView imageView, String uri, boolean fit, Callback callback) {
        if (uri == null || uri.trim().length() == 0) {
            imageView.setImageDrawable(null);
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        if (fit) {
            Picasso.with(context).load(uri).fit().into(imageView, callback);
        } else {
            Picasso.with(context).load(uri).into(imageView, callback);
        }
    }
}
