package com.pelrador.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.util.ImageUtils;

import java.util.List;

import muguo.mygrowth.R;

/**
 * Thumbnails of a message's image and video files; filepath is a relative server path.
 * openViewer is true only on the detail screen, where a tap opens the image viewer (Pb2Activity
 * type 4); elsewhere the grid's own item click is left to the caller.
 */
public class SchoolNewsImgAdapter extends BaseAdapter {
	private Context mContext;
	private List<UploadFileResponse> mFiles;
	private boolean openViewer;

	public SchoolNewsImgAdapter(Context context, List<UploadFileResponse> files, boolean openViewer) {
		mContext = context;
		mFiles = files;
		this.openViewer = openViewer;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public UploadFileResponse getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_img, parent, false);
		}
		ImageView img = ViewHolder.get(convertView, R.id.news_img);
		ImageUtils.load(mContext, getItem(position).getFilepath(), img);
		// A click listener makes the row take the touch, so the grid's own OnItemClickListener
		// does not fire for it. That is why the listener is set only on the detail screen.
		if (openViewer) {
			// Replaced on every bind, so a recycled row opens at its own position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openImages(position);
				}
			});
		}
		return convertView;
	}

	private void openImages(int position) {
		// Built from every entry, so an index in paths equals the tapped position.
		String[] paths = new String[mFiles.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = mFiles.get(i).getFilepath();
		}
		// The image viewer also reads these static fields, as SearchAdapter sets them.
		CrashApplication.array = paths;
		CrashApplication.arrayCount = paths.length;
		// The viewer starts here. The value must lie inside paths: 3 files allow 0 to 2.
		CrashApplication.currentIMGPosition = position;
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		// getCurrentProfile must not be null here, or this throws NullPointerException.
		bundle.putString("title1", UserManger.getInstance().getCurrentProfile().name);
		bundle.putString("title2", "信息详情");
		bundle.putStringArray("imgarr", paths);
		bundle.putInt("message", 1);
		Intent intent = new Intent(mContext, Pb2Activity.class);
		intent.putExtras(bundle);
		// mContext needs to be an Activity, since no FLAG_ACTIVITY_NEW_TASK is added.
		mContext.startActivity(intent);
	}
}
