/*
 * Stacks a subclass-made view above a LoadingLayout strip of zero height and turns an upward drag,
 * begun while the view shows its end, into a growing strip and a refresh. onInterceptTouchEvent
 * notes where the finger went down and takes over the gesture once startPull accepts a move.
 * onTouchEvent then sizes the strip to half the upward drag. On release it either holds the strip
 * at the trigger height and calls the listener, or collapses it. mRefreshing blocks new pulls
 * until onRefreshComplete clears it.
 */
package com.dalvoto.fanxi.view.pullExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dalvoto.fanxi.util.ResUtil;

/**
 * A view (mRefreshableView) with a loading strip below it: pulling the view up when it shows its
 * end, and releasing far enough, calls the OnRefreshListener; the strip stays until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public T mRefreshableView;
	private final LoadingLayout mLoadingLayout;
	private final int mTouchSlop;
	private final int mTriggerHeight;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;
	private int mPullHeight;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = ResUtil.dip2px(context, 60);
		mRefreshableView = createRefreshableView(context, attrs);
		// Weight 1 with height 0 lets the view fill whatever the strip leaves, so the view shrinks
		// as the strip grows.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mLoadingLayout = new LoadingLayout(context);
		addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** The view that is pulled; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its last content, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public LoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		setStripHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Returning true takes the rest of the gesture away from the child; onTouchEvent then
			// measures later moves from the same mDownY.
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !startPull(dy)) {
				return true;
			}
			if (!mRefreshing) {
				// An upward drag makes dy negative, so -dy/2 is half the upward distance: 200 px
				// up gives a 100 px strip, and downward drags clamp to 0.
				mPullHeight = (int) Math.max(0, -dy / 2);
				setStripHeight(mPullHeight);
				mLoadingLayout.pulled(mPullHeight >= mTriggerHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling && !mRefreshing) {
				// With no listener set, a pull past the trigger collapses just like a short one.
				if (mPullHeight >= mTriggerHeight && mOnRefreshListener != null) {
					mRefreshing = true;
					setStripHeight(mTriggerHeight);
					mLoadingLayout.refreshing();
					mOnRefreshListener.onRefresh(this);
				} else {
					mPulling = false;
					setStripHeight(0);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startPull(float dy) {
		// The drag must be upward by more than the touch slop: with a slop of 16 px, a dy of -10
		// is rejected and a dy of -20 is accepted.
		if (mRefreshing || dy >= -mTouchSlop || !isReadyForPullEnd()) {
			return false;
		}
		mPulling = true;
		return true;
	}

	private void setStripHeight(int height) {
		LayoutParams params = (LayoutParams) mLoadingLayout.getLayoutParams();
		params.height = height;
		mLoadingLayout.setLayoutParams(params);
	}
}
