/*
 * Binds message rows held as JSON objects into list items and starts two actions from them. For
 * each row, inItView fills the avatar, category, time, author, content, hit count and reply count.
 * For every row but the first, it also splits the item's file string into image URLs and shows up
 * to six thumbnails. Tapping the hit count sends the item id and the current user's uid through
 * ECOnlineData, and the reply goes to the listener given to the constructor. Tapping a thumbnail
 * opens Pb2Activity with that row's image list, which is also published in static fields of
 * CrashApplication.
 */
package com.pelrador.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgManagerAdapter extends BaseAdpater<JSONObject>{
	Context mContext;
	/**
	 * Passed unchanged to Pb2Activity under the "message" key when a thumbnail is tapped.
	 */
	int mMessage = 0;
	
	/**
	 * OnClickIMG casts getmContext() to Activity, so the context must be an Activity for thumbnail
	 * taps; readyListener receives the hit request's reply, and when it is null thumbnail taps do
	 * nothing.
	 */
	public MsgManagerAdapter(Context context,ECOnlineData.OnlineDataReadyListener readyListener,int message) {
		super(context, 0);
		mContext = context;
		mReadyListener = readyListener;
		mMessage = message;
	}
	private ECOnlineData.OnlineDataReadyListener mReadyListener;
	/**
	 * Image URLs of the row bound most recently; inItView swaps in a fresh list each time it binds
	 * a row other than the first.
	 */
	private ArrayList<String> mImgList = new ArrayList<String>();
	@Override
	public View getView(int position) {
		LayoutInflater inflater = (LayoutInflater) getmContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.item_msgmanager1,null);
	}

	@Override
	public void inItView(View view, final int position) {
		ImageView mImageView = ViewHolder.get(view, R.id.item_msgmanager_img);
		TextView mTextView1 = ViewHolder.get(view, R.id.item_msgmanager_text1);
		TextView mTextView2 = ViewHolder.get(view, R.id.item_msgmanager_text2);
		TextView mTextView3 = ViewHolder.get(view, R.id.item_msgmanager_text3);
		TextView mTextView4 = ViewHolder.get(view, R.id.item_msgmanager_text4);
		TextView mTextView5 = ViewHolder.get(view, R.id.item_msgmanager_text5);
		TextView mTextView6 = ViewHolder.get(view, R.id.item_msgmanager_text6);
		// The listener captures position, so rebinding a recycled view replaces it and a tap
		// always refers to the row now shown.
		mTextView5.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					mContext.getSharedPreferences("muguo", Context.MODE_PRIVATE);
					String ruid = UserManger.getInstance().getCurrentProfile().uid;
					
					JSONObject checkparaInfo = new JSONObject();

					// Both ids arrive as strings and are parsed; a non-numeric id or uid throws
					// NumberFormatException, which this catch does not handle.
					checkparaInfo.put("mid", Integer.parseInt(getItem(position).getString("id")));
					checkparaInfo.put("ruid", Integer.parseInt(ruid));
					// The request runs with Constant.hit, and its outcome reaches mReadyListener
					// rather than being handled here.
					ECOnlineData checkdataTask = new ECOnlineData(
							Constant.hit);
					checkdataTask.setOnlineDataReadyListener(mReadyListener);
					checkdataTask.execute(checkparaInfo
							.toString());					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		try {
			// Any head value containing the text null falls back to the bundled placeholder image.
			if(!getItem(position).getString("head").contains("null")){
				ImageUtils.load(getmContext(), getItem(position).getString("head"), mImageView);
			}else{
				mImageView.setImageResource(R.drawable.people);
			}
			String title = "";
			mTextView1.setText("["+getItem(position).getString("catname")+"]"+title);
			SimpleDateFormat fomat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
			// inputtime is in seconds, and multiplying by 1000 gives milliseconds, so 1500000000
			// becomes 1500000000000 before it is formatted to the minute in the device time zone.
			String date = fomat.format(Long.parseLong(getItem(position).getString("inputtime"))*1000);
			mTextView2.setText(date);
			mTextView4.setText(getItem(position).getString("username"));
			mTextView3.setText(getItem(position).getString("content"));

			// Concatenating with an empty string turns the int counts into text; setText(int)
			// would instead treat the number as a resource id.
			mTextView5.setText(""+getItem(position).getInt("hit"));
			mTextView6.setText(""+getItem(position).getInt("replynum"));
			// Position 0 has view type 1 and skips the whole image block.
			if (getItemViewType(position) != 1) {
				ImageView mImageView1 = ViewHolder.get(view, R.id.item_msgmanager_img1);
				ImageView mImageView2 = ViewHolder.get(view, R.id.item_msgmanager_img2);
				ImageView mImageView3 = ViewHolder.get(view, R.id.item_msgmanager_img3);
				ImageView mImageView4 = ViewHolder.get(view, R.id.item_msgmanager_img4);
				ImageView mImageView5 = ViewHolder.get(view, R.id.item_msgmanager_img5);
				ImageView mImageView6 = ViewHolder.get(view, R.id.item_msgmanager_img6);
				LinearLayout layout1 = ViewHolder.get(view, R.id.item_msgmanager_layout1);
				LinearLayout layout2 = ViewHolder.get(view, R.id.item_msgmanager_layout2);
				// Both layouts are shown first because an earlier row may have hidden them in this
				// recycled view.
				layout2.setVisibility(LinearLayout.VISIBLE);
				layout1.setVisibility(LinearLayout.VISIBLE);
				// This row's own image list; the thumbnails' click handlers keep it. A new list per
				// bind, so rows bound later do not change what an earlier row's thumbnails open.
				mImgList = new ArrayList<String>();
				// Entries are separated by |, and only those ending in jpg, jpeg or png, in lower
				// or upper case, are kept, with backslashes stripped and the server prefix added.
				String[] fArr = getItem(position).getString("file").split("\\|");
				for (int i = 0; i < fArr.length; i++) {
					if(!fArr[i].equals("") && fArr[i]!=null &&(fArr[i].endsWith(".jpg") || fArr[i].endsWith(".jpeg")||fArr[i].endsWith(".JPG") || fArr[i].endsWith(".JPEG")||fArr[i].endsWith(".PNG")||fArr[i].endsWith(".png"))){
						mImgList.add("http://app-server.example" + fArr[i].replace("\\", ""));
					}
				}
				// one visible slot per image of this row, at most six; the slots past them hide
				int c = Math.min(mImgList.size(), 6) - 1;
				// c is the index of the last filled slot: four images give c = 3, which shows
				// slots one to four and hides five and six, while no images give c = -1 and hide
				// all six.
				mImageView1.setVisibility(c>=0?ImageView.VISIBLE:ImageView.GONE);
				mImageView2.setVisibility(c>0?ImageView.VISIBLE:ImageView.GONE);
				mImageView3.setVisibility(c>1?ImageView.VISIBLE:ImageView.GONE);
				mImageView4.setVisibility(c>2?ImageView.VISIBLE:ImageView.GONE);
				mImageView5.setVisibility(c>3?ImageView.VISIBLE:ImageView.GONE);
				mImageView6.setVisibility(c>4?ImageView.VISIBLE:ImageView.GONE);
				
				// With three or fewer images (c at most 2) the second layout is hidden; otherwise
				// it stays visible from the reset above.
				if(c<=2){
					layout2.setVisibility(LinearLayout.GONE);
				}
				
				for (int i = 0; i < mImgList.size(); i++) {
					if(mImgList.size() > 0){
						// Only the first six images are displayed; the slots with no image are
						// hidden above.
						switch (i) {
						case 0:
							CrashApplication.getBitmapUtils().display(mImageView1, mImgList.get(i));
							mImageView1.setOnClickListener(new OnClickIMG(i));
							break;
						case 1:
							CrashApplication.getBitmapUtils().display(mImageView2,  mImgList.get(i));
							mImageView2.setOnClickListener(new OnClickIMG(i));
							break;
						case 2:
							CrashApplication.getBitmapUtils().display(mImageView3,  mImgList.get(i));
							mImageView3.setOnClickListener(new OnClickIMG(i));		
							break;
						case 3:
							CrashApplication.getBitmapUtils().display(mImageView4,  mImgList.get(i));
							mImageView4.setOnClickListener(new OnClickIMG(i));	
							break;
						case 4:
							CrashApplication.getBitmapUtils().display(mImageView5,  mImgList.get(i));
							mImageView5.setOnClickListener(new OnClickIMG(i));
							break;
						case 5:
							CrashApplication.getBitmapUtils().display(mImageView6,  mImgList.get(i));
							mImageView6.setOnClickListener(new OnClickIMG(i));
							break;
						// Images past the sixth get no slot here, yet they stay in the list handed
						// to the viewer.
						default:
							break;
						}
					}		
				}
			}
		} catch (JSONException e) {
			// A missing field stops binding at that point, so the views not yet filled keep
			// whatever a recycled row left in them.
			e.printStackTrace();
		}
		
		
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 reports type 1, which inItView treats as having no images; every other
		// row is type 0.
		return position == 0 ? 1 : 0;
	}
	public interface IClick {
		public void onClickIMG(int position);
	}
	/**
	 * Opens the image viewer at a fixed index within the image list captured when the handler was
	 * made.
	 */
	public class OnClickIMG implements View.OnClickListener {
		private int position;
		// the image list of the row bound when this handler was made
		private ArrayList<String> imgList = mImgList;

		public OnClickIMG(int posi) {
			this.position = posi;
		};

		
		public void onClick(View view) {
			if (mReadyListener != null) {
				Intent intent = new Intent((Activity) getmContext(),
						Pb2Activity.class);

				CrashApplication.currentIMGPosition = position;
				Bundle bundle = new Bundle();
				mContext.getSharedPreferences(
						"muguo", Context.MODE_PRIVATE);

				String rname = UserManger.getInstance().getCurrentProfile().name;

				// Type 4, the current user's name and a fixed caption are passed as extras for
				// Pb2Activity.
				bundle.putInt("type", 4);
				bundle.putString("title1", rname);
				bundle.putString("title2", "信息详情");
				// toArray fills this exactly sized array, so CrashApplication.array also ends up
				// holding the URLs, with arrayCount as its length and currentIMGPosition as the
				// tapped index.
				CrashApplication.array = new String[imgList
						.size()];
				CrashApplication.arrayCount = CrashApplication.array.length;
				CrashApplication.currentIMGPosition = position;
				bundle.putStringArray("imgarr", imgList.toArray(CrashApplication.array));
				bundle.putInt("message",mMessage);
				intent.putExtras(bundle);
				((Activity) getmContext()).startActivity(intent);
			}

		}
	}
}
