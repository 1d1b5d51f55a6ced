/*
 * After inflation, the AdapterView child is given the leftover space and zero-height labels are
 * added above and below it. onInterceptTouchEvent takes over a drag once startPull finds it past
 * the touch slop at the matching end of the list. onTouchEvent then sets the label's height to
 * half the drag and swaps its text at the trigger height. On release, release() either collapses
 * the label, or holds it at the trigger height, sets mRefreshing and calls the listener. No new
 * pull starts until the matching complete call collapses it.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.util.ResUtil;

/**
 * A vertical layout around one list. Pulling the list down at its top shows a header, pulling it
 * up at its bottom shows a footer; released far enough, the header asks its listener to refresh
 * and the footer asks its listener for more, until the matching ...RefreshComplete() call.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final int mTouchSlop;
	/**
	 * 60dp in pixels: the pull height that triggers a refresh, and the height a label keeps while
	 * refreshing.
	 */
	private final int mTriggerHeight;
	/**
	 * Y of the last down event; every drag distance is measured from it.
	 */
	private int mDownY;
	/** The label being pulled (header or footer), or null. */
	private TextView mPulling;
	private int mPullHeight;
	/**
	 * True from a triggering release until the pulled label completes; it blocks startPull.
	 */
	private boolean mRefreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = ResUtil.dip2px(context, 60);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With several AdapterView children the last one wins. With none, atTop and atBottom stay
		// false and no pull starts.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				// the list takes what the header and footer leave
				mAdapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		mHeaderView = newLabel();
		addView(mHeaderView, 0);
		mFooterView = newLabel();
		addView(mFooterView);
	}

	private TextView newLabel() {
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER);
		label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return label;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		finish(mHeaderView);
	}

	public void onFooterRefreshComplete() {
		finish(mFooterView);
	}

	private void finish(TextView label) {
		// Completing the label that is not being pulled only collapses it and leaves the running
		// pull alone.
		if (mPulling == label) {
			mPulling = null;
			mRefreshing = false;
		}
		setLabelHeight(label, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = (int) ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull((int) ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int dy = (int) ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// nothing below took the touch (e.g. an empty list): keep it, a pull may follow
			mDownY = (int) ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, or before a pull starts, moves that startPull rejects are consumed
			// without effect.
			if ((mPulling == null || mRefreshing) && !startPull(dy)) {
				return true;
			}
			// Half the drag, never negative: a header pulled 150 px down is 75 px tall, and the
			// footer uses the upward drag.
			mPullHeight = Math.max(0, (mPulling == mHeaderView ? dy : -dy) / 2);
			setLabelHeight(mPulling, mPullHeight);
			boolean header = mPulling == mHeaderView;
			mPulling.setText(mPullHeight >= mTriggerHeight
					? (header ? R.string.ptr_release_refresh : R.string.ptr_release_load)
					: (header ? R.string.ptr_pull_refresh : R.string.ptr_pull_load));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != null && !mRefreshing) {
				release();
			}
			return true;
		default:
			return true;
		}
	}

	/** Starts pulling the header or the footer when the list is at that end and none is running. */
	private boolean startPull(int dy) {
		// Moves within the touch slop leave the gesture to the list, so taps and small jitter
		// still reach it.
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mOnHeaderRefreshListener != null && atTop()) {
			mPulling = mHeaderView;
		} else if (dy < 0 && mOnFooterRefreshListener != null && atBottom()) {
			mPulling = mFooterView;
		} else {
			return false;
		}
		return true;
	}

	private void release() {
		TextView label = mPulling;
		// Released short of the trigger: collapse the label and forget the pull without calling
		// any listener.
		if (mPullHeight < mTriggerHeight) {
			mPulling = null;
			setLabelHeight(label, 0);
			return;
		}
		// The listener runs on the touch thread, and the label stays at the trigger height until
		// the matching complete call.
		mRefreshing = true;
		setLabelHeight(label, mTriggerHeight);
		if (label == mHeaderView) {
			label.setText(R.string.ptr_refreshing);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else {
			label.setText(R.string.ptr_loading);
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private boolean atTop() {
		if (mAdapterView == null) {
			return false;
		}
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as at its top. Otherwise the first item must be shown with its top
		// edge not above the top padding.
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean atBottom() {
		if (mAdapterView == null) {
			return false;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	private static void setLabelHeight(TextView label, int height) {
		// The cast holds because newLabel gives each label LinearLayout parameters.
		LayoutParams params = (LayoutParams) label.getLayoutParams();
		params.height = height;
		label.setLayoutParams(params);
	}
}
