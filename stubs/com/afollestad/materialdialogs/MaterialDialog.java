// Stand-in for material-dialogs' MaterialDialog: its Builder makes a titled single-choice list dialog over
// android.app.AlertDialog; tapping a row calls the ListCallback and dismisses.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * show() builds a new dialog holding a ListView with a one-line row for each item. A tap passes
 * the row's position and text to the callback, if one was set, and then dismisses the dialog.
 */
public class MaterialDialog extends AlertDialog {
    protected MaterialDialog(Context context) {
        super(context);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        /**
         * Starts empty, so show() without items() gives a dialog with no rows.
         */
        private CharSequence[] items = new CharSequence[0];
        private ListCallback listCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback listCallback) {
            this.listCallback = listCallback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listCallback != null) {
                    listCallback.onSelection(dialog, view, position, items[position]);
                }
                dialog.dismiss();
            });
            dialog.setView(list);
            dialog.show();
            return dialog;
        }
    }
}
