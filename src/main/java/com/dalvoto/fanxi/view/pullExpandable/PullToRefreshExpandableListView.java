/*
 * Supplies a plain ExpandableListView as the pulled view and lets a pull up start only when the
 * last item is visible and fully shown.
 */
package com.dalvoto.fanxi.view.pullExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that can be pulled up at its end to load more.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ExpandableListView(context);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ExpandableListView list = mRefreshableView;
		View last = list.getChildAt(list.getChildCount() - 1);
		// A list with no child views counts as being at its end. Otherwise the last adapter
		// position must be visible and its row's bottom must not pass the padded bottom edge.
		return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
