/*
 * Generic base adapter. Subclasses pass a data list and an item layout id, then implement
 * invokered to fill a CustomViewHolder for each row. getView obtains a holder through
 * CustomViewHolder.get, binds it by calling invokered with the row's item and position, and
 * returns the holder's view.
 */
package com.dalvoto.fanxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CustomAdapter<T> extends BaseAdapter
{
	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 数据
	 */
	protected List<T> mData;
	/**
	 * item布局文件的layoutId
	 */
	protected int mItemLayoutId;
	/**
	 * LayoutInflater
	 */
	protected LayoutInflater mInflater;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param datas 数据
	 * @param itemLayoutId item布局文件的layoutId
	 */
	public CustomAdapter(Context context, List<T> datas, int itemLayoutId)
	{
		mContext = context;
		mData = datas;
		mItemLayoutId = itemLayoutId;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public T getItem(int position)
	{
		// A position past the end returns the first item instead of throwing; with 3 items,
		// position 5 yields item 0. An empty list still throws, because get(0) fails.
		if (mData.size() - 1 < position)
			return mData.get(0);

		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder is obtained before binding, so invokered always receives a holder whose views
		// already exist.
		CustomViewHolder viewHolder = getViewHolder(position, convertView, parent);
		invokered(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	private CustomViewHolder getViewHolder(int position, View convertView, ViewGroup parent)
	{
		return CustomViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
	}

	/**
	 * 实现这个方法来为ViewHolder绑定数据
	 * @param holder ViewHolder
	 * @param item 数据
	 * @param position 位置
	 */
	public abstract void invokered(CustomViewHolder holder, T item, int position);

}
