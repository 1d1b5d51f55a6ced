/*
 * A view group inflated from the ec_quiz_buttons layout, whose container, check image and choice
 * text AndroidAnnotations binds to the three fields by matching view ids. The class adds no
 * behaviour of its own.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * One answer of a multiple-choice quiz: the choice's text and the image that marks it checked.
 */
@EViewGroup(resName = "ec_quiz_buttons")
public class QuizChoices extends FrameLayout {

    @ViewById
    RelativeLayout quiz_choices_container;
    @ViewById
    ImageView quiz_check_image;
    @ViewById
    TextView quiz_choice;

    public QuizChoices(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from XML.
     */
    public QuizChoices(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
