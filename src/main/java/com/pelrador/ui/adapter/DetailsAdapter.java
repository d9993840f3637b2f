/*
 * Renders detail rows in three layouts chosen by position. Row 0 uses an image-grid message layout
 * when imgshow is true, or a plain message layout when it is false, and every later row uses
 * item_details. getView inflates the layout for a row's type and inItView fills it; both call
 * getItemViewType, so the ids looked up always belong to the inflated layout. Clicks on the row
 * button and on the six thumbnails reach the IClick callback, carrying either the row position or
 * a thumbnail index from 1 to 6.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import muguo.mygrowth.R;

public class DetailsAdapter extends BaseAdpater<String> {
	/**
	 * Chooses between type 0 (with images) and type 1 (without) for row 0 only.
	 */
	private boolean imgshow = true;
	/**
	 * Host callback for clicks. When it is null, the listeners below do nothing.
	 */
	private IClick mClickIMG;

	public DetailsAdapter(Context context, IClick clickIMG) {
		super(context, 0);
		mClickIMG = clickIMG;
	}

	/**
	 * Must match the values getItemViewType can return (0, 1 and 2), since Android expects each
	 * type to lie in the range 0 to count-1.
	 */
	public int getViewTypeCount() {
		return 3;
	}

	public int getItemViewType(int position) {
		if (position == 0) {
			return imgshow ? 0 : 1;// 常规图片显示
		}
		return 2;
	}

	@Override
	public View getView(int position) {
		LayoutInflater mInflater = (LayoutInflater) getmContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Type 0 inflates item_msgdetails1, type 1 inflates item_msgdetails and type 2 inflates
		// item_details, each with no parent view.
		return getItemViewType(position) == 0 ? mInflater.inflate(
				R.layout.item_msgdetails1, null) : getItemViewType(position) == 1 ? mInflater.inflate(
				R.layout.item_msgdetails, null):mInflater.inflate(
						R.layout.item_details, null);
	}

	@Override
	public void inItView(View v, final int position) {
		int type = getItemViewType(position);
		// Only rows after the first, which are type 2, take this branch.
		if (type != 1 && type != 0) {
			TextView mTextView1 = ViewHolder.get(v, R.id.item_details_text1);
			TextView mTextView2 = ViewHolder.get(v, R.id.item_details_text2);
			TextView mTextView3 = ViewHolder.get(v, R.id.item_details_text3);
		} else {
			ImageView mImageView = ViewHolder.get(v, R.id.item_msgmanager_img);
			TextView mTextView1 = ViewHolder.get(v, R.id.item_msgmanager_text1);
			TextView mTextView2 = ViewHolder.get(v, R.id.item_msgmanager_text2);
			TextView mTextView4 = ViewHolder.get(v, R.id.item_msgmanager_text4);
			TextView mTextView5 = ViewHolder.get(v, R.id.item_msgmanager_text5);
			TextView mTextView6 = ViewHolder.get(v, R.id.item_msgmanager_text6);
			Button mButton = ViewHolder.get(v, R.id.itemmsgdetails_btn);
			mButton.setVisibility(View.GONE);
			// This listener reports the row position, not a thumbnail index.
			mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClickIMG != null) {
						mClickIMG.onClickFJ(position);
					}
				}
			});
			mButton.setVisibility(View.VISIBLE);
			mImageView.setImageResource(R.drawable.people);
			mTextView1.setText("[教学安排]考试要点" + getItem(position).toString());
			mTextView2.setText("昨天21：00："+getItem(position).toString());
			mTextView4.setText("陈老师" + getItem(position).toString());
			mTextView5.setText(getItem(position).toString());
			mTextView6.setText(getItem(position).toString());
			if (type == 0) {
				ImageView mImageView1 = ViewHolder.get(v,R.id.item_msgmanager_img1);
				ImageView mImageView2 = ViewHolder.get(v,R.id.item_msgmanager_img2);
				ImageView mImageView3 = ViewHolder.get(v, R.id.item_msgmanager_img3);
				ImageView mImageView4 = ViewHolder.get(v, R.id.item_msgmanager_img4);
				ImageView mImageView5 = ViewHolder.get(v, R.id.item_msgmanager_img5);
				ImageView mImageView6 = ViewHolder.get(v, R.id.item_msgmanager_img6);
				LinearLayout layout1=ViewHolder.get(v,R.id.item_msgmanager_layout1);
				LinearLayout layout2=ViewHolder.get(v,R.id.item_msgmanager_layout2);
				layout2.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.VISIBLE);
				// Thumbnail k (1 to 6) is visible when i >= k-1, so i+1 thumbnails show. For
				// position 9, i is 3 and thumbnails 1 to 4 are visible.
				int i = position % 6;
				mImageView1.setVisibility(View.VISIBLE);
				mImageView2.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
				mImageView3.setVisibility(i <= 1 ? View.GONE : View.VISIBLE);
				mImageView4.setVisibility(i <= 2 ? View.GONE : View.VISIBLE);
				mImageView5.setVisibility(i <= 3 ? View.GONE : View.VISIBLE);
				mImageView6.setVisibility(i <= 4 ? View.GONE : View.VISIBLE);
				if (type<=2) {
					layout2.setVisibility(View.GONE);
				}
				mImageView1.setImageResource(R.drawable.people);
				mImageView2.setImageResource(R.drawable.people);
				mImageView3.setImageResource(R.drawable.people);
				mImageView4.setImageResource(R.drawable.people);
				mImageView5.setImageResource(R.drawable.people);
				mImageView6.setImageResource(R.drawable.people);
				// Each thumbnail carries a fixed index from 1 to 6 that does not depend on the row
				// position.
				mImageView1.setOnClickListener(new OnClickIMG(1));
				mImageView2.setOnClickListener(new OnClickIMG(2));
				mImageView3.setOnClickListener(new OnClickIMG(3));
				mImageView4.setOnClickListener(new OnClickIMG(4));
				mImageView5.setOnClickListener(new OnClickIMG(5));
				mImageView6.setOnClickListener(new OnClickIMG(6));
			}
		}
	}

	/**
	 * Keeps a thumbnail index and passes it to the adapter's current mClickIMG. The class is an
	 * inner class, so it reads that field at the moment of the click.
	 */
	public class OnClickIMG implements View.OnClickListener {

		private int position;

		public OnClickIMG(int pos) {
			position = pos;

		}

		@Override
		public void onClick(View v) {
			if (mClickIMG != null) {
				mClickIMG.onClickIMG(position);
			}
		}

	}

	/**
	 * Implemented by the host. onClickFJ gets the row position from the row button, and onClickIMG
	 * gets a thumbnail index from 1 to 6.
	 */
	public interface IClick {
		public void onClickFJ(int position);

		public void onClickIMG(int position);
	}
}
