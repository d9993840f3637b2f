/*
 * Fills a single-choice dialog list with strings. The which value from the constructor decides how
 * each item is split for display and what happens when its radio button is checked. On a check,
 * the host activity is finished and a "com.change" or "com.addprogram" broadcast carries the
 * chosen name and id. For which 17, the "newResh" flag is also stored in the "muguo" preferences
 * first.
 */
package com.pelrador.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import muguo.mygrowth.R;

public class MsgAdapter extends BaseAdpater<String> {

	/**
	 * Checks act only for which values 1 to 5, 10, 11 and 17; any other value just finishes the
	 * activity.
	 */
	int which;
	private SharedPreferences sharedPreferences;

	public MsgAdapter(Context context, int which) {
		super(context, R.layout.dialog_list_item);
		this.which = which;
		sharedPreferences = context.getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
	}

	@Override
	public void inItView(View v, final int position) {
		TextView text = ViewHolder.get(v, R.id.item_content);
		// A null or empty item leaves the row text as it was and attaches no listener.
		if (getItem(position) == null || "".equals(getItem(position))) {
			return;
		}
		// Items are "id,name" for which 1 to 3 and "name,id" for which 17; fewer than two fields
		// throws on name[1].
		final String[] name = getItem(position).split(",");
		if (which == 17) {
			text.setText(name[0]);
		} else if (which > 3 || which == 0) {
			text.setText(getItem(position));
		} else {
			text.setText(name[1]);
		}

		RadioButton radio = ViewHolder.get(v, R.id.item_selecte);
		radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((Activity) getmContext()).finish();
					if (1 == which) {
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 1);
						i.putExtra("name", name[1]);
						i.putExtra("id", name[0]);

						((Activity) getmContext()).sendBroadcast(i);
					} else if (2 == which) {
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 2);
						Log.i("devlog", "name[1]" + name[1] + "name[0]" + name[0]);
						i.putExtra("name", name[1]);
						i.putExtra("id", name[0]);

						((Activity) getmContext()).sendBroadcast(i);
					} else if (3 == which) {
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 3);
						i.putExtra("name", name[1]);
						i.putExtra("id", name[0]);

						((Activity) getmContext()).sendBroadcast(i);
					} else if (10 == which) {
						Intent i = new Intent();
						i.setAction("com.addprogram");
						i.putExtra("which", 10);
						// The type is the 1-based row index, so row 0 sends type 1.
						i.putExtra("type", position + 1);
						i.putExtra("name", getItem(position));

						((Activity) getmContext()).sendBroadcast(i);
					} else if (11 == which) {
						Intent i = new Intent();
						i.setAction("com.addprogram");
						i.putExtra("which", 11);
						i.putExtra("type", position + 1);
						i.putExtra("name", getItem(position));

						((Activity) getmContext()).sendBroadcast(i);
					} else if (4 == which) {
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 4);
						i.putExtra("name", name[0]);
						// Which 4 sends the row position as an int id, not any text from the item.
						i.putExtra("id", position);

						((Activity) getmContext()).sendBroadcast(i);
					} else if (5 == which) {
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 5);
						i.putExtra("name", name[0]);
						// Which 5 sends the same field as both name and id.
						i.putExtra("id", name[0]);

						((Activity) getmContext()).sendBroadcast(i);
					} else if (17 == which) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("newResh", true);
						// commit() writes synchronously, so the flag is saved before the broadcast
						// is sent.
						editor.commit();
						Intent i = new Intent();
						i.setAction("com.change");
						i.putExtra("which", 17);
						i.putExtra("name", name[0]);
						// For which 17 the name is field 0 and the id is field 1, the reverse of
						// which 1 to 3.
						i.putExtra("id", name[1]);

						((Activity) getmContext()).sendBroadcast(i);
					}
				}

			}

		});
	}

	@Override
	public View getView(int position) {
		return null;
	}

}
