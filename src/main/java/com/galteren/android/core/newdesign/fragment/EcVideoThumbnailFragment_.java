/*
 * Fragment subclass that, after view creation, binds the play icon, thumbnail image and
 * completed-message text to base class fields. It forwards clicks on the play icon to
 * thumbnailClicked() and ends with showLoadingUi(). findViewById searches only the root saved in
 * onCreateView. builder().build() yields an instance with an empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;

/**
 * Subclass that binds the thumbnail views of EcVideoThumbnailFragment and the play click.
 */
public final class EcVideoThumbnailFragment_
    extends EcVideoThumbnailFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // A missing id leaves the field null; a different view type under the id throws
        // ClassCastException.
        ecVideoThumbnailPlay = ((ImageView) findViewById(R.id.ecVideoThumbnailPlay));
        ecVideoThumbnailImage = ((ImageView) findViewById(R.id.ecVideoThumbnailImage));
        ecVideoThumbnailCompletedMessage = ((TextView) findViewById(R.id.ecVideoThumbnailCompletedMessage));
        // The play icon is looked up a second time for the listener; only it is made clickable
        // here, not the thumbnail image.
        View view = findViewById(R.id.ecVideoThumbnailPlay);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EcVideoThumbnailFragment_.this.thumbnailClicked();
                }

            });
        }
        // Called last, after the fields and the listener are set, and repeated on each view
        // recreation.
        showLoadingUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_thumbnail_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public static EcVideoThumbnailFragment_.FragmentBuilder_ builder() {
        return new EcVideoThumbnailFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoThumbnailFragment build() {
            EcVideoThumbnailFragment_ fragment_ = new EcVideoThumbnailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
