/*
 * Adds a zero-height refresh strip as the first header and a tappable footer, and turns touch
 * gestures into IXListViewListener calls. onTouchEvent records where the finger went down and,
 * while the first row shows, grows the header with half the downward drag. On release it either
 * starts a refresh or collapses the header, and a long enough upward drag at the last row starts a
 * load. mRefreshing and mLoading block repeat calls until stopRefresh or stopLoadMore clears them.
 * Every event is still passed to ListView, so normal scrolling keeps working.
 */
package com.dalvoto.fanxi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoto.fanxi.R;
import com.dalvoto.fanxi.util.ResUtil;

/**
 * A list with a refresh header (its row 0, so item positions start at 1) and a "more" footer.
 * Pulling the first row down far enough asks the listener to refresh; tapping the footer, or
 * pulling up at the last row, asks it for more. stopRefresh/stopLoadMore end either.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView mHeaderView;
	private final TextView mFooterView;
	/**
	 * 60 dp in pixels. It is the header height that arms a refresh and the height the header holds
	 * while refreshing, and a quarter of it pads the footer above and below.
	 */
	private final int mTriggerHeight;
	private IXListViewListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no gesture is in progress: ACTION_UP and ACTION_CANCEL reset it, and the move and
	 * release checks require it to be non-negative.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTriggerHeight = ResUtil.dip2px(context, 60);

		LinearLayout header = new LinearLayout(context);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header text starts at height 0, so the header row takes no space until a pull sets
		// its height.
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, mTriggerHeight / 4, 0, mTriggerHeight / 4);
		mFooterView.setText(R.string.ptr_more);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.ptr_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mDownY >= 0 && mPullRefreshEnable && !mRefreshing && dy > 0 && getFirstVisiblePosition() == 0) {
				// Half the drag distance, so the header lags the finger. With a trigger of 120 px
				// (60 dp at density 2), a 150 px drag gives a 75 px header, and the text switches
				// to the release label once the drag reaches 240 px.
				setHeaderHeight((int) dy / 2);
				mHeaderView.setText(dy / 2 >= mTriggerHeight ? R.string.ptr_release_refresh : R.string.ptr_pull_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float pulled = ev.getY() - mDownY;
			if (mDownY >= 0 && !mRefreshing && mPullRefreshEnable && getFirstVisiblePosition() == 0) {
				if (pulled / 2 >= mTriggerHeight && mListener != null) {
					mRefreshing = true;
					setHeaderHeight(mTriggerHeight);
					mHeaderView.setText(R.string.ptr_refreshing);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// An upward drag makes pulled negative, so -pulled/2 compares half the upward distance
			// to the trigger. startLoadMore still checks that loading is enabled and idle and that
			// a listener is set.
			if (mDownY >= 0 && -pulled / 2 >= mTriggerHeight && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterView.setText(R.string.ptr_loading);
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0 so a negative value never reaches the layout params.
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
	}
}
