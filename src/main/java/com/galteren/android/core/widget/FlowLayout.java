package com.galteren.android.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galteren.android.core.newdesign.util.FlowView;

/**
 * The line transcript's wrapping row of words; it lays words out as FlowView does.
 */
public class FlowLayout extends FlowView {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
