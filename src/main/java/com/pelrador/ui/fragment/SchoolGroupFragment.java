/*
 * Lets the user pick class groups from a list loaded over the network and reports the picks to the
 * host when paused. loadData runs on a background thread and calls MessageApi.selectClass with the
 * current profile's uid. On code 200 it stores the list and hands off to refreshUI on the UI
 * thread, which attaches a new adapter. Checked names and their ids live in the two static lists,
 * which every instance and adapter shares, so picks outlive a single fragment instance. onPause
 * broadcasts both lists under action "com.change" with "which" set to 6.
 */
package com.pelrador.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.SelectClass;
import com.pelrador.client.model.SelectClassResponse;
import com.pelrador.ec.CrashApplication;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_schoolgroup)
public class SchoolGroupFragment extends BaseFragment {

	/**
	 * Parallel lists: index i of sListId holds the id for the name at index i of sList, and the
	 * checkbox listener adds and removes them together.
	 */
	public static ArrayList<String> sList = new ArrayList<String>();
	public static ArrayList<String> sListId = new ArrayList<String>();

	@ViewById(R.id.schoolgroup_list)
	ListView mListView;

	MessageApi messageApi = new MessageApi();
	List<SelectClass> selectClassList = new ArrayList<SelectClass>();

	@AfterViews
	void initViews() {
		loadData();
	}

	@Background
	void loadData() {
		CommonParameter commonParameter = new CommonParameter();
		commonParameter.setRuid(currentProfile.uid);

		try {
			SelectClassResponse selectClassResponse = messageApi
					.selectClass(commonParameter);
			// Any other code shows the server's message as a toast and leaves the current list and
			// adapter as they were. Exceptions are only printed.
			if (selectClassResponse.getCode() == 200) {

				selectClassList = selectClassResponse.getData();
				refreshUI();

			} else {
				showToast(selectClassResponse.getMsg());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@UiThread
	void refreshUI() {
		mListView.setAdapter(new SchoolGroupAdapter(getActivity()));
	}

	@Override
	public void onPause() {
		super.onPause();
		Intent i = new Intent();
		i.setAction("com.change");
		i.putExtra("which", 6);
		i.putStringArrayListExtra("name", sList);
		i.putStringArrayListExtra("idList", sListId);
		getActivity().sendBroadcast(i);
	}

	public class SchoolGroupAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater
				.from(CrashApplication.getApplication());
		@SuppressWarnings("unused")
		private String[] group;

		public SchoolGroupAdapter(Context context) {
		}

		@Override
		public int getCount() {
			// selectClassList is replaced with the server's data, which may be null, so a null
			// list counts as zero rows.
			return null == selectClassList ? 0 : selectClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return selectClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			final SelectClass selectClass = selectClassList.get(position);
			ViewHolder holder;
			if (null == view) {
				view = mInflater.inflate(R.layout.view_schoolgroup_item, null);
				holder = new ViewHolder();
				holder.mNameTextView = (TextView) view
						.findViewById(R.id.group_name_item);
				holder.mCheckBox = (CheckBox) view
						.findViewById(R.id.group_check_item);
				holder.mImageView = (ImageView) view
						.findViewById(R.id.homeschool_icon);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.mNameTextView.setText(selectClass.getName());

			// A row starts checked when its name equals any stored name, so two groups with the
			// same name both show as checked. This runs before the listener below is attached, so
			// restoring the checked state does not add the name a second time.
			if (sList.size() > 0) {
				for (int i = 0; i < sList.size(); i++) {
					if (selectClass.getName().equals(sList.get(i))) {
						holder.mCheckBox.setChecked(true);
					}
				}
			}

			holder.mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								sList.add(selectClass.getName());
								// Each id is stored with a trailing comma, so concatenating gids
								// 12 and 15 gives "12,15,".
								sListId.add(selectClass.getGid() + ",");
							} else {
								// names and ids are added in pairs, so they share an index
								int index = sList.indexOf(selectClass.getName());
								// indexOf finds the first matching name, so when names repeat, the
								// first stored pair is the one removed.
								if (index >= 0) {
									sList.remove(index);
									sListId.remove(index);
								}
							}
						}
					});

			ImageUtils.load(SchoolGroupFragment.this.getContext(),
					selectClass.getHead(), holder.mImageView);
			return view;
		}
	}

	class ViewHolder {
		TextView mNameTextView;
		CheckBox mCheckBox;
		ImageView mImageView;
	}

	public static SchoolGroupFragment newInstance() {
		// Builds the generated SchoolGroupFragment_ subclass, where the annotated views and thread
		// hand-offs are wired in.
		return SchoolGroupFragment_.builder().build();
	}
}
