/*
 * Wraps one inflated list row so an adapter can reuse it and reach its child views by id. get()
 * either inflates a new row, whose constructor tags the row with its holder, or reads the holder
 * back from a recycled row's tag. getView() caches each child it finds in a sparse array, and
 * every chainable setter goes through it.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.fanxi.widget.RoundProgressBar;

/**
 * Holds one row of a CustomAdapter and the views found in it.
 */
public class CustomViewHolder {

	/**
	 * Caches child views by id. A null from findViewById is stored too, but get() then returns
	 * null again, so a missing id is searched on every call.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private CustomViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get() recovers the holder from this tag when the row comes back as convertView.
		mConvertView.setTag(this);
	}

	/** The holder of a recycled row, or a new one with a freshly inflated row. */
	public static CustomViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CustomViewHolder(context, parent, layoutId);
		}
		// The cast only holds for a row built by this class; any other tag throws a
		// ClassCastException.
		return (CustomViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * The cast is unchecked, so the caller's T must match the view's real class or the assignment
	 * at the call site throws.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public CustomViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public CustomViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public CustomViewHolder setTextBackground(int viewId, Drawable background) {
		getView(viewId).setBackground(background);
		return this;
	}

	public CustomViewHolder setVisible(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public CustomViewHolder setRoundProgressBarColor(int viewId, int color) {
		RoundProgressBar bar = getView(viewId);
		bar.setColor(color);
		return this;
	}

	public CustomViewHolder setRoundProgressBarPercentage(int viewId, int percentage) {
		RoundProgressBar bar = getView(viewId);
		bar.setPercentage(percentage);
		return this;
	}
}
