/*
 * Stacks one child view per adapter row in a vertical LinearLayout and rebuilds all children
 * whenever the adapter reports a change. No views are recycled, so every row exists at once.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list that lays out every row of its adapter, for use inside a scroll view.
 */
public class TypeCustomScorllGridView extends LinearLayout {

	private BaseAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public TypeCustomScorllGridView(Context context) {
		this(context, null);
	}

	public TypeCustomScorllGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		// Unregistering the old adapter keeps its later changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// setAdapter needs a non-null adapter, because both the registration and fill dereference
		// it.
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
