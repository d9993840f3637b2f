package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrador.bean.ReplyBean;
import com.pelrador.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import muguo.mygrowth.R;

/**
 * Comment and liker rows of the message detail screen. The list is kept by reference; the owner
 * refills it and calls notifyDataSetChanged.
 */
public class MessageCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<ReplyBean> mList;

	public MessageCommentAdapter(Context context, List<ReplyBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ReplyBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every child is set again on each call and nothing is left from an
		// earlier row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message_comment, parent, false);
		}
		ReplyBean bean = getItem(position);
		ImageView head = ViewHolder.get(convertView, R.id.comment_head);
		TextView name = ViewHolder.get(convertView, R.id.comment_name);
		TextView content = ViewHolder.get(convertView, R.id.comment_content);
		TextView time = ViewHolder.get(convertView, R.id.comment_time);
		ImageUtils.loadAvatar(mContext, bean.getHead(), head);
		name.setText(bean.getName());
		content.setText(bean.getContent());
		time.setText(formatTime(bean.getTime()));
		return convertView;
	}

	/**
	 * The time is epoch seconds as text, shown as "yyyy-MM-dd HH:mm" in the device's time zone;
	 * text that is not a number is shown as it is.
	 */
	private String formatTime(String seconds) {
		try {
			// Seconds times 1000 gives milliseconds: "1500000000" becomes 1500000000000. A null
			// time also throws NumberFormatException and comes back as null, which setText shows
			// as empty.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong(seconds) * 1000);
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
