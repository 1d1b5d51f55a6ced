/*
 * A ListView that snaps its scroll position to a whole row after the finger is lifted. It
 * registers itself as its own scroll listener, so onScroll keeps the first visible index current.
 * onTouchEvent lets the default ACTION_UP handling run first, then calls checkForReset, which
 * picks the row to select from that index and the first child's offset.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Written only by onScroll; checkForReset depends on it matching the current scroll position.
     */
    private int mFirstVisibleItem;

    private int totleSize;

    public int getTotleSize() {
        return totleSize;
    }

    public void setTotleSize(int totleSize) {
        this.totleSize = totleSize;
    }

    /**
     * Set by the caller; checkForReset compares it against the first child's height to choose
     * between its two snapping rules.
     */
    private int realHeight;

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The other constructors chain here, so the scroll listener is registered however the view
        // is created.
        setOnScrollListener(this);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = true;
        int action = ev.getAction();
        Log.e("TAG","最后一个："+getLastVisiblePosition()+"  =>"+mFirstVisibleItem);
        float startY = 0f;
        if (action == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        }
        // ACTION_UP is passed to super; checkForReset then snaps to a whole row by calling
        // setSelection.
        if (action == MotionEvent.ACTION_UP) {
            float endY = ev.getY();
            Log.e("TAG","开始Y："+startY+" 结束Y："+endY);
            flag = super.onTouchEvent(ev);
            checkForReset();
        } else {
            flag = super.onTouchEvent(ev);
        }
        return flag;
    }

    /**
     * When the first child's height equals realHeight, jumps to the last visible row. Otherwise,
     * if the first row is partly scrolled off, it moves to the next row when more than half of it
     * is hidden, and back to that row otherwise. With h 200 and top -120, 120 > 100 selects
     * mFirstVisibleItem+1; with top -60 it selects mFirstVisibleItem.
     */
    private void checkForReset() {
        if (getChildAt(0) == null) {
            return;
        }
        int top = getChildAt(0).getTop();
        View v = getChildAt(0);
        int h = v.getHeight();
        if(h==getRealHeight()){
            setSelection(getLastVisiblePosition());
        }else{
            if(top!=0){
                if(Math.abs(top)>h/2){
                    setSelection(mFirstVisibleItem+1);
                }else{
                    setSelection(mFirstVisibleItem);
                }
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
    }

}
