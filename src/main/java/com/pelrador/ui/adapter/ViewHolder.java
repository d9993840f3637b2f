package com.pelrador.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches a row's child views in a SparseArray kept as the row view's tag.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag is used for this cache. A tag holding anything else fails the cast with
		// ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			// An id not found is cached as null and looked up again next time.
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
