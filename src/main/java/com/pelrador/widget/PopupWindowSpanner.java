package com.pelrador.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Like PopupSpanner, with the anchor and the click listener given when it is shown.
 */
public class PopupWindowSpanner {

    private final Context context;
    private final List<String> items;
    private PopupSpanner spanner;

    public PopupWindowSpanner(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void show(View anchor, AdapterView.OnItemClickListener listener) {
        spanner = new PopupSpanner(context, items, anchor);
        spanner.setOnItemClickListener(listener);
        spanner.show();
    }

    public void dismiss() {
        if (spanner != null) {
            spanner.dismiss();
        }
    }
}
