/*
 * Plays the tapped shelf entry. On a click it reads the BookShelf at the clicked position from the
 * list given to the three-argument constructor and passes it, with the context and type string, to
 * Play_SDK.setPlaySDK.
 */
package com.dalvoto.fanxi.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalvoto.fanxi.bean.BookShelf;
import com.dalvoto.fanxi.util.Play_SDK;

import java.util.ArrayList;

public class VideoItemListener implements AdapterView.OnItemClickListener {
    private Context mParentContext;
    private int mDialogId;

    private ArrayList<BookShelf> mItems;
    private String mStrType;

    public VideoItemListener(Context context, int dialogId) {
        mParentContext = context;
        mDialogId = dialogId;
    }

    public VideoItemListener(Context context, ArrayList<BookShelf> curList,String strType) {
        mParentContext = context;
        mItems = curList;
        mStrType = strType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null entry at that position is skipped without playing anything.
        BookShelf curItem = mItems.get(position);
        if (curItem != null)
            Play_SDK.setPlaySDK(curItem, mParentContext,mStrType);

    }
}
