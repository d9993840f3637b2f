/*
 * Binds a list of Message records to list rows, each showing a category label, time, text, author,
 * avatar, counts and a media grid, and opens Pb2Activity for a detail or vote screen when a row is
 * tapped. It is an AndroidAnnotations bean: ctx is injected and init runs after injection. setList
 * must be called before the list asks for getCount, because list starts null. Each ViewHolder is
 * stored in its row view's tag and rebound on reuse. Deleting runs from the ops popup through a
 * confirmation dialog to deleteMessage on a background thread, and deleteResult then removes the
 * row on the UI thread when the server returns code 200.
 */
package com.pelrador.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.TecherInfo;
import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.MediaFile;
import com.pelrador.widget.PopupSpanner;
import com.pelrador.widget.listview.NoScrollGridView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class SchoolNewsAdapter extends BaseAdapter {

	@RootContext
	Context ctx;

	private LayoutInflater inflater;

	List<Message> list;

	BitmapUtils bitmapUtils;
	SharedPreferences sharedPreferences;

	/**
	 * Passed unchanged to the detail screen under the "message" key.
	 */
	int message;
	/**
	 * Optional; when set, it is serialized into the detail bundle, and its id is one of the checks
	 * that decide whether the ops button shows.
	 */
	TecherInfo techerInfo;

	public void setTecherInfo(TecherInfo techerInfo) {
		this.techerInfo = techerInfo;
	}

	public SchoolNewsAdapter(Context ctx) {
	}

	/**
	 * Runs after injection, so ctx is available here; the bitmap utility uses the application
	 * context and shows the loading drawable when a load fails.
	 */
	@AfterInject
	void init() {
		bitmapUtils = new BitmapUtils(CrashApplication.getApplication());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);

		sharedPreferences = ctx.getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
	}

	public void setList(List<Message> list, int message) {
		this.list = list;
		this.message = message;
	}

	@Override
	public int getCount() {
		// Throws if setList has not been called yet, since list starts null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(CrashApplication.getApplication());
			convertView = inflater.inflate(R.layout.item_msgmanager, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.update(position);
		return convertView;
	}

	private class ViewHolder {

		@ViewInject(R.id.new_item_msgmanager_img)
		private ImageView item_msgmanager_img;

		@ViewInject(R.id.new_item_msgmanager_text1)
		private TextView item_msgmanager_text1;

		@ViewInject(R.id.new_item_msgmanager_text2)
		private TextView item_msgmanager_text2;

		@ViewInject(R.id.new_item_msgmanager_text3)
		private TextView item_msgmanager_text3;

		@ViewInject(R.id.new_item_msgmanager_text4)
		private TextView item_msgmanager_text4;

		@ViewInject(R.id.new_item_msgmanager_text5)
		private TextView item_msgmanager_text5;

		@ViewInject(R.id.new_item_msgmanager_text6)
		private TextView item_msgmanager_text6;

		private int position;

		@ViewInject(R.id.new_gl_gridview)
		NoScrollGridView gl_gridview;

		@ViewInject(R.id.attachmentTextView)
		TextView attachmentTextView;

		@ViewInject(R.id.viewTextView)
		TextView viewTextView;

		@ViewInject(R.id.opsImageView)
		ImageView opsImageView;

		@ViewInject(R.id.new_rl_item)
		RelativeLayout rl_item;

		private void update(int position) {
			this.position = position;
			final Message bean = list.get(position);
			// A usable catname wins for the label; otherwise catid goes through gettype, so "2"
			// gives its category label and an unknown id gives "[]"; with neither, the row gets
			// the questionnaire label followed by the title.
			if (bean.getCatname() != null && !bean.getCatname().equals("")
					&& !bean.getCatname().contains("null")) {
				item_msgmanager_text1.setText("[" + bean.getCatname() + "]");
				Log.i("news", "bean.getCatname()==" + bean.getCatname());
			} else if (bean.getCatid() != null
					&& !bean.getCatid().equals("")) {
				item_msgmanager_text1.setText("[" + gettype(bean.getCatid())
						+ "]");
				Log.i("news", "gettype(bean.getCatid())==" + bean.getCatid()
						+ gettype(bean.getCatid()));
			} else {
				item_msgmanager_text1.setText("[问卷调查]" + bean.getTitle());
				Log.i("news", "问卷调查==" + bean.getCatid());
			}
			final SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// inputtime is in epoch seconds and is scaled to milliseconds, so "1500000000" becomes
			// 1500000000000 ms; a non-numeric value throws NumberFormatException out of update.
			item_msgmanager_text2.setText(sdr.format(Long.parseLong(bean.getInputtime()) * 1000L));
			item_msgmanager_text3.setText(bean.getContent());
			item_msgmanager_text4.setText(bean.getUsername());
			viewTextView.setText(bean.getReads());
			// Counts hide when the value is null, empty or contains the text null; visibility is
			// set in both branches because holders are reused across rows.
			if (bean.getHit() != null && !bean.getHit().equals("")
					&& !bean.getHit().contains("null")) {
				item_msgmanager_text5.setVisibility(View.VISIBLE);
				item_msgmanager_text5.setText(bean.getHit());
			} else {
				item_msgmanager_text5.setVisibility(View.GONE);
			}
			if (bean.getReplynum() != null && !bean.getReplynum().equals("")
					&& !bean.getReplynum().contains("null")) {
				item_msgmanager_text6.setVisibility(View.VISIBLE);
				item_msgmanager_text6.setText(bean.getReplynum());
			} else {
				item_msgmanager_text6.setVisibility(View.GONE);
			}
			// A head of exactly "/" means no avatar; any other value is loaded as a 50x50 image,
			// and a null head throws here.
			if (bean.getHead().equals("/")) {
				item_msgmanager_img.setImageResource(R.drawable.people);
			} else {
				ImageUtils
						.load(item_msgmanager_img.getContext(),
								bean.getHead(),
								item_msgmanager_img, 50, 50);
			}
			try {
				// Hidden first so a recycled row never keeps the previous message's media; any
				// failure while parsing below is caught and leaves the grid hidden.
				gl_gridview.setVisibility(View.GONE);
				if (bean.getFilenames() != null) {

					// When the label contains the survey-vote text, file parsing is skipped and
					// the attachment count reads 0.
					if (!item_msgmanager_text1.getText().toString()
							.contains("调查投票")) {
						// filenames holds a JSON list of UploadFileResponse; images and videos go
						// to the grid and every other file counts as an attachment, so 5 files
						// including 3 images show an attachment count of 2.
						Type returnType = new TypeToken<List<UploadFileResponse>>() {
						}.getType();
						List<UploadFileResponse> files = (List<UploadFileResponse>) com.pelrador.ec.CrashApplication.JSON
								.deserialize(bean.getFilenames(), returnType);
						if (files == null) {
							files = new ArrayList<UploadFileResponse>();
						}
						List<UploadFileResponse> mediaFiles = new ArrayList<UploadFileResponse>();
						for (UploadFileResponse file : files) {
							if (MediaFile.isVideoFileType(file.getFilepath())
									|| MediaFile.isImageFileType(file
											.getFilepath())) {
								mediaFiles.add(file);
							}
						}
						// 附件的数量是files.size()-mediaFiles.size()
						// 如果文件绝对路径为图片或视频，显示在界面上
						attachmentTextView.setText(""
								+ (files.size() - mediaFiles.size()));
						if (mediaFiles != null && mediaFiles.size() > 0) {
							gl_gridview.setVisibility(View.VISIBLE);
							// The column count follows the media count, capped at 3: one item uses
							// one column, two use two, and three or more use three.
							if (mediaFiles.size() == 1) {
								gl_gridview.setNumColumns(1);
							} else if (mediaFiles.size() == 2) {
								gl_gridview.setNumColumns(2);
							} else {
								gl_gridview.setNumColumns(3);
							}
							SchoolNewsImgAdapter schoolNewsImgAdapter = new SchoolNewsImgAdapter(
									ctx, mediaFiles, false);
							gl_gridview.setAdapter(schoolNewsImgAdapter);
						}
					} else {
						attachmentTextView.setText("0");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			item_msgmanager_text5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			// catid picks the screen; if parsing id or catid throws, the value stays 0, so such a
			// message opens as a vote (type 9).
			rl_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, Pb2Activity.class);
					Bundle bundle = new Bundle();
					int smgtype = 0;
					int msgid = 0;
					try {
						msgid = Integer.parseInt(bean.getId());
						smgtype = Integer.parseInt(bean.getCatid());
					} catch (Exception e) {
						e.printStackTrace();
					}

					String rname = UserManger.getInstance().getCurrentProfile().name;
					if (smgtype == 0) {
						bundle.putInt("type", 9);
						bundle.putString("title1", rname);
						bundle.putString("title2", "投票信息");
						bundle.putInt("message", message);
						bundle.putInt("msgid", msgid);
						if (techerInfo != null) {
							bundle.putString(
									"VoteFragment.MESSAGE_DETAIL_TEACHER",
									com.pelrador.ec.CrashApplication.JSON
											.serialize(techerInfo));
						}
					} else {
						// Non-vote messages carry the whole Message serialized to JSON, plus the
						// teacher when known.
						bundle.putInt("type", 2);
						bundle.putString("title1", rname);
						bundle.putString("title2", "信息详情");
						bundle.putString(
								"DetailsFragment.MESSAGE_DETAIL",
								com.pelrador.ec.CrashApplication.JSON
										.serialize(bean));
						bundle.putInt("message", message);
						bundle.putInt("msgid", msgid);
						if (techerInfo != null) {
							bundle.putString(
									"DetailsFragment.MESSAGE_DETAIL_TEACHER",
									com.pelrador.ec.CrashApplication.JSON
											.serialize(techerInfo));
						}
					}
					intent.putExtras(bundle);
					ctx.startActivity(intent);
				}
			});
			// The ops button shows when the current user's relation is "1", their uid matches the
			// teacher's id (tid stays "0" without a teacher), or they wrote the message; the
			// label's ALIGN_PARENT_RIGHT rule is cleared by passing 0 in that case and added
			// otherwise.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item_msgmanager_text1
					.getLayoutParams();
			String tid = "0";
			if (techerInfo != null) {
				tid = techerInfo.getId();
			}
			if (UserManger.getInstance().getCurrentProfile().relation.equals("1")||UserManger
					.getInstance().getCurrentProfile().uid.equals(tid)
					|| UserManger.getInstance().getCurrentProfile().uid
							.equals(bean.getUid())) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				opsImageView.setVisibility(View.VISIBLE);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				opsImageView.setVisibility(View.GONE);
			}
			// The popup has one delete entry; picking it opens a confirmation whose negative
			// button confirms and calls deleteMessage, while the positive button only closes it;
			// the popup closes right after the dialog is shown.
			opsImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> strs = new ArrayList<String>();
					strs.add("删除");
					final PopupSpanner popupSpanner = new PopupSpanner(ctx,
							strs, v);
					popupSpanner
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									new AlertDialogWrapper.Builder(ctx)
											.setTitle("温馨提醒").setMessage("确定要删除信息吗?")
											.setNegativeButton("确定", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													deleteMessage(bean);
												}
											}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
									popupSpanner.dismiss();
								}
							});
					popupSpanner.show();
				}
			});
		}
	}

	/**
	 * Runs on a background thread; the user's uid string is parsed to int, and an ApiException is
	 * only printed, so deleteResult is not called in that case.
	 */
	@Background
	void deleteMessage(Message bean) {
		CommonParameter commonParameter = new CommonParameter();
		commonParameter.setMid(bean.getId());
		commonParameter.setUid(Integer.parseInt(UserManger.getInstance()
				.getCurrentProfile().uid));
		MessageApi messageApi = new MessageApi();
		try {
			CommonResponse commonResponse = messageApi
					.deleteMessageById(commonParameter);
			deleteResult(bean, commonResponse);
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the row only on code 200, with List.remove matching by Message equality; the
	 * server's message is shown as a toast in every case.
	 */
	@UiThread
	void deleteResult(Message bean, CommonResponse commonResponse) {
		if (commonResponse.getCode() == 200) {
			list.remove(bean);
			notifyDataSetChanged();
		}
		Toast.makeText(ctx, commonResponse.getMsg(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Maps catid strings "1" to "4" to category labels; any other value, including "0", gives an
	 * empty string, and a null argument throws.
	 */
	public String gettype(String tzname) {
		String type = "";
		if (tzname.equals("1")) {
			type = "重要通知";
		}
		if (tzname.equals("2")) {
			type = "教学安排";
		}
		if (tzname.equals("3")) {
			type = "学校生活";
		}
		if (tzname.equals("4")) {
			type = "活动通知";
		}
		return type;
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; with no
	 * active network it returns false.
	 */
	public boolean NetWorkStatus(Context context) {

		boolean netStatus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if (cwjManager.getActiveNetworkInfo() != null) {
			netStatus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
		}

		return netStatus;
	}
}
