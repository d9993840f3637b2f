/*
 * Generic list adapter over an internal ArrayList. getView inflates the given layout for new rows,
 * or asks the subclass's getView(position) when the layout id is 0. It then lets inItView bind
 * every row, new or recycled.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseAdpater<E> extends BaseAdapter {
	private Context mContext;
	private ArrayList<E> mArrayList = new ArrayList<E>();
	private int layout_id = 0;

	public BaseAdpater(Context context, int layoutid) {
		mContext = context;
		layout_id = layoutid;
	}

	public abstract void inItView(View view, int position);

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public E getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they shift when items are added or removed.
		return position;
	}

	public ArrayList<E> getmArrayList() {
		return mArrayList;
	}

	public void setmArrayList(ArrayList<E> mArrayList) {
		if (mArrayList != null) {
			// Keeps the caller's list itself, so later changes to it reach the adapter. A null
			// argument clears the current list instead.
			this.mArrayList = mArrayList;
		} else {
			clearArrayList();
		}
	}

	public void addmArrayList(ArrayList<E> mArrayList) {
		if (mArrayList != null) {
			// Appends in place and ignores null. Callers still need notifyDataSetChanged to
			// redraw.
			this.mArrayList.addAll(mArrayList);
		}
	}

	public void clearArrayList() {
		this.getmArrayList().clear();
	}

	public abstract View getView(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			if (layout_id != 0) {
				LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(layout_id, null);
			} else {
				convertView = getView(position);
			}
		}
		inItView(convertView, position);
		return convertView;
	}

	public Context getmContext() {
		return mContext;
	}

}
