/*
 * Shows the detail screen for one message: its header, its media and attachments, and one list
 * that switches between replies and the users who liked it. The message JSON (and optional teacher
 * JSON) comes from the fragment arguments. The background methods loadMessage and loadHitUsers
 * fill the fields messageDetail and hitUsers, and the UI-thread methods refreshUi and refreshList
 * copy them into views and into rList, which the comment adapter shares. Liking and replying post
 * JSON through ECOnlineData and then reload the hit list or the message. Deletion goes through
 * MessageApi and closes the host activity when it succeeds.
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.reflect.TypeToken;
import com.pelrador.bean.ReplyBean;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.HitListResponse;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.MessageDetailResponse;
import com.pelrador.client.model.Reply;
import com.pelrador.client.model.SimpleUser;
import com.pelrador.client.model.TecherInfo;
import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.model.MessageEvent;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.DetailsAdapter;
import com.pelrador.ui.adapter.MessageCommentAdapter;
import com.pelrador.ui.adapter.MsgAdapterThree;
import com.pelrador.ui.adapter.SchoolNewsImgAdapter;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.MediaFile;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.PopupSpanner;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.listview.NoScrollGridView;
import com.pelrador.widget.listview.NoScrollListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息详情页面
 */
@EFragment(R.layout.fragment_details)
public class DetailsFragment extends BaseFragment implements
        DetailsAdapter.IClick {

	/**
	 * Argument keys. MESSAGE_DETAIL holds a message as JSON. MESSAGE_DETAIL_ID is read only when
	 * that JSON gives a null message. MESSAGE_DETAIL_TEACHER is optional and changes who may see
	 * the ops button.
	 */
	public static final String MESSAGE_DETAIL = "DetailsFragment.MESSAGE_DETAIL";
	public static final String MESSAGE_DETAIL_ID = "DetailsFragment.MESSAGE_DETAIL_ID";
	public static final String MESSAGE_DETAIL_TEACHER = "DetailsFragment.MESSAGE_DETAIL_TEACHER";

	@ViewById(R.id.details_xlist) NoScrollListView mdetails_xlist;
	@ViewById(R.id.details_layout) LinearLayout mdetails_layout;
	@ViewById(R.id.details_edit) EditText mdetails_edit;
	@ViewById(R.id.details_btn) Button mdetails_btn;
	@ViewById(R.id.gl_gridview) NoScrollGridView gl_gridview;

	@ViewById(R.id.dateTextView) TextView dateTextView;
	@ViewById(R.id.replyTextView) TextView replyTextView;
	@ViewById(R.id.likeTextView) TextView likeTextView;
	@ViewById(R.id.attachmentListView) ListView attachmentListView;
    @ViewById(R.id.item_msgmanager_imgc) ImageView item_msgmanager_img;
    @ViewById(R.id.item_msgmanager_text2c) TextView item_msgmanager_text2;
    @ViewById(R.id.item_msgmanager_text3c) TextView item_msgmanager_text3;
    @ViewById(R.id.item_msgmanager_text4c) TextView item_msgmanager_text4;
    @ViewById(R.id.item_msgmanager_text5c) TextView item_msgmanager_text5;
    @ViewById(R.id.item_msgmanager_text6c) TextView item_msgmanager_text6;
    @ViewById(R.id.item_msgmanager_text7c) TextView item_msgmanager_text7c;
    @ViewById ImageView opsImageView;

    ProgressDialog pgd;
	SharedPreferences sharedPreferences;
	MessageCommentAdapter commentAdapter;

	/**
	 * Id sent with every request; the reply and hit bodies parse it with Integer.parseInt, so it
	 * must hold digits.
	 */
	String messageId;
	Message messageDetail;
	/**
	 * Selects the source for refreshList: false lists replies, true lists users who liked the
	 * message.
	 */
	boolean showHit;
	/**
	 * Stays null unless the teacher argument is present and non-empty.
	 */
	TecherInfo techerInfo;
	
	@AfterViews
	void initViews() {

		messageDetail = CrashApplication.JSON.deserialize(getArguments().getString(MESSAGE_DETAIL), Message.class);
		if (!StringUtil.isEmpty(getArguments().getString(MESSAGE_DETAIL_TEACHER, ""))) {
			techerInfo = CrashApplication.JSON.deserialize(getArguments().getString(MESSAGE_DETAIL_TEACHER), TecherInfo.class);
		}

		// The adapter keeps this same rList instance; refreshList clears and refills it in place,
		// so the field must never be reassigned.
		commentAdapter = new MessageCommentAdapter(getActivity(), rList);
		mdetails_xlist.setAdapter(commentAdapter);

        // The height is measured only once, here, while rList is still empty; later refreshList
        // calls do not measure again.
        setListViewHeightBasedOnChildren(mdetails_xlist);
		// Tapping the like counter sends a hit only for a loaded message that is not yet liked
		// (ishit other than 1).
		item_msgmanager_text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(messageDetail!=null){
                    if(messageDetail.getIshit()!=1){
                        String ruid = currentProfile.uid;
                        JSONObject checkparaInfo = null;
                        try {
                            checkparaInfo = new JSONObject();
                            checkparaInfo.put("mid", Integer.parseInt(messageId));
                            checkparaInfo.put("ruid", Integer.parseInt(ruid));

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        ECOnlineData checkdataTask = new ECOnlineData(Constant.hit);
                        checkdataTask.setOnlineDataReadyListener(new ECOnlineData.OnlineDataReadyListener() {
                            @Override
                            public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
                                try {
                                    if(result.getString("code").equals("200")){
                                        // The new count comes from the displayed text, e.g. "7"
                                        // becomes "8"; a non-numeric text throws and lands in the
                                        // catch below.
                                        int hits = Integer.parseInt(item_msgmanager_text5.getText().toString())+1;
                                        item_msgmanager_text5.setText(hits+"");
                                        // Marking ishit locally stops a second tap from sending
                                        // another hit before the message is reloaded.
                                        messageDetail.setIshit(1);
                                        showToast(result.getString("msg"));
                                        loadHitUsers();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        String[] params = { checkparaInfo.toString()};
                        checkdataTask.execute(params);
                    }
                }

            }
        });
        // A message passed in the arguments is shown at once and then reloaded; otherwise the id
        // comes from the arguments, defaulting to "0".
        if(messageDetail!=null) {
            messageId = messageDetail.getId();
            refreshUi();
        } else {
		    messageId = getArguments().getString(MESSAGE_DETAIL_ID, "0");
        }
		// Both loads run on background threads, and their results reach the UI in whichever order
		// they finish.
		loadMessage();
		loadHitUsers();

		// The reply tab starts selected, which matches showHit's default of false.
		replyTextView.setText(Html.fromHtml("<u>回复</u>"));
		replyTextView.getPaint().setFakeBoldText(true);

		TextView tv = new TextView(getActivity());
		tv.setText("附件：");
		attachmentListView.addHeaderView(tv);
	}
	
	/**
	 * Opens a popup with a single delete entry, which asks for confirmation before deleting.
	 * Confirm is wired to the dialog's negative button and cancel to its positive button.
	 */
	@Click({R.id.opsImageView})
    public void onOpsClick(View v) {
      ArrayList<String> strs = new  ArrayList<>();
      strs.add("删除");
      final PopupSpanner popupSpanner = new PopupSpanner(getActivity(), strs, v);
      popupSpanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 //删除消息
                 new AlertDialogWrapper.Builder(getActivity())
                         .setTitle("温馨提醒")
                             .setMessage("确定要删除信息吗?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, int which) {
                         dialog.dismiss();
                      deleteMessage(messageDetail);
                     }
                 })
                 .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                     public void onClick(final DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 })
                 .show();
                // The popup closes as soon as the dialog is shown; the dialog stays open by
                // itself.
                popupSpanner.dismiss();
            }
        });
      popupSpanner.show();
    }

    /**
     * Posts the edit box text as a reply to the current message, from currentUser to
     * currentProfile.
     */
    @Click({R.id.details_btn})
	public void onAction(View v) {
		
		switch (v.getId()) {
		
		case R.id.details_btn:

			// Blank or whitespace-only input sends nothing.
			if (mdetails_edit.getText().toString().trim().length() == 0) {
				break;
			}

			String ruid = currentProfile.uid;
			String uid = currentUser.uid;

			JSONObject checkparaInfo = null;

			// A reply needs the loaded message and both user ids; without them nothing is sent and
			// the button is left untouched.
			if (messageDetail==null||ruid.equals("")||uid.equals("")) {
				break;
			}


			try {
				checkparaInfo = new JSONObject();
				checkparaInfo.put("mid", Integer.parseInt(messageId));
				checkparaInfo.put("uid", Integer.parseInt(uid));
				checkparaInfo.put("ruid", Integer.parseInt(ruid));
				checkparaInfo.put("content", mdetails_edit.getText().toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// The button is disabled while the reply is sent, and enabled again with its answer.
			mdetails_btn.setText("发送中");
			mdetails_btn.setEnabled(false);

			ECOnlineData checkdataTask = new ECOnlineData(Constant.reply);
			checkdataTask.setOnlineDataReadyListener(new ECOnlineData.OnlineDataReadyListener() {
				@Override
				public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
					// The button is reset before the result is parsed, so it is usable again even
					// when the reply failed or the result is malformed.
					mdetails_btn.setText("发送");
					mdetails_btn.setEnabled(true);
					try {

						if(result.getString("code").equals("200")) {

							mdetails_edit.setText("");
							// Reloading the message brings in the new reply: loadMessage calls
							// refreshUi, which ends in refreshList.
							loadMessage();
						}

						// The server's msg is shown for success and failure alike.
						showToast(result.getString("msg"));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			String[] params = { checkparaInfo.toString()};
			checkdataTask.execute(params);


			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Always opens Pb2Activity with the same fixed bundle, whatever position was tapped.
	 */
	@Override
	public void onClickIMG(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		bundle.putString("title1", "张三");
		bundle.putString("title2", "信息详情");
		bundle.putInt("message", 1);
		impContext.startActivity(Pb2Activity.class, bundle);
	}

	/**
	 * Shared by loadMessage and loadHitUsers; deleteMessage creates its own instance.
	 */
	MessageApi messageApi = new MessageApi();

	/**
	 * Switches to the reply tab: the underline and bold move to the reply label, and the list is
	 * rebuilt from messageDetail's replies.
	 */
	@Click({R.id.replyTextView})
	void onReplyClick(View v) {
		replyTextView.setText(Html.fromHtml("<u>回复</u>"));
		replyTextView.getPaint().setFakeBoldText(true);
		likeTextView.setText(Html.fromHtml("点赞"));
		likeTextView.getPaint().setFakeBoldText(false);
		showHit = false;
		refreshList();
	}

	/**
	 * Switches to the like tab, and the list is rebuilt from hitUsers.
	 */
	@Click({R.id.likeTextView})
	void onLikeClick(View v) {
		replyTextView.setText(Html.fromHtml("回复"));
		replyTextView.getPaint().setFakeBoldText(false);
		likeTextView.setText(Html.fromHtml("<u>点赞</u>"));
		likeTextView.getPaint().setFakeBoldText(true);
		showHit = true;
		refreshList();
	}



	/**
	 * Starts RoleSelecteDialog as an activity with dialogType 3, whatever position was tapped.
	 */
	@Override
	public void onClickFJ(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("title", "查看附件");
		bundle.putInt("dialogType", 3);
		impContext.startActivity(RoleSelecteDialog.class, bundle);
	}


	/**
	 * Runs on a background thread. A code of 200 replaces messageDetail and redraws through
	 * refreshUi on the UI thread; any other code only shows the server message. An ApiException is
	 * only logged.
	 */
	@Background
	void loadMessage() {
		final CommonParameter commonParameter = new CommonParameter();
		commonParameter.setId(messageId);
		commonParameter.setRuid(currentProfile.uid);
		try {
			MessageDetailResponse messageDetailResponse = messageApi.showInfo(commonParameter);

			if (messageDetailResponse.getCode() == 200) {
				messageDetail = messageDetailResponse.getData();
				refreshUi();
			} else {
				showToast(messageDetailResponse.getMsg());
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the users who liked the message. The list is redrawn at once only if the like tab is
	 * showing; otherwise onLikeClick shows the stored users later.
	 */
	@Background
	void loadHitUsers() {
		final CommonParameter commonParameter = new CommonParameter();
		commonParameter.setMid(messageId);
		try {
			HitListResponse hitListResponse = messageApi.getUserListByHit(commonParameter);
			if (hitListResponse.getCode() == 200) {
				hitUsers = hitListResponse.getData();
				if (showHit) {
					refreshList();
				}
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Backing list of commentAdapter, rebuilt for either tab by refreshList.
	 */
	private List<ReplyBean> rList = new ArrayList<ReplyBean>();
	private List<SimpleUser> hitUsers = new ArrayList<>();

	/**
	 * The request uses messageId and the current profile's uid; the bean is only passed on to
	 * deleteResult.
	 */
	@Background
	void deleteMessage(Message bean) {
		CommonParameter param = new CommonParameter();
		param.setMid(messageId);
		param.setUid(Integer.parseInt(UserManger.getInstance().getCurrentProfile().uid));
		MessageApi service = new MessageApi();
		try {
			CommonResponse result  = service.deleteMessageById(param);
			deleteResult(bean, result);
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On 200, posts MessageEvent(0) for EventBus subscribers and finishes the activity if the
	 * fragment is still attached. The server message is toasted in every case.
	 */
	@UiThread
	void deleteResult(Message bean, CommonResponse result){
		if(result.getCode() == 200) {
			EventBus.getDefault().post(new MessageEvent(0));
			if(getActivity()!=null) {
				getActivity().finish();
			}
		}
		Toast.makeText(getContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds rList from scratch on the UI thread. Liked users are turned into ReplyBeans with
	 * empty content, so both tabs share one adapter.
	 */
	@UiThread
	void refreshList() {
		rList.clear();
		if (showHit) {
			if (hitUsers != null) {
				for (SimpleUser user : hitUsers) {
					ReplyBean rb = new ReplyBean();
					rb.setContent("");
					rb.setName(user.getUsername());
					rb.setHead(user.getHead());
					rb.setTime(user.getInputtime());
					rList.add(rb);
				}
			}
		}
		else {
			// On the reply tab the replies come with messageDetail; until it has loaded (or when its
			// load failed) the list stays empty.
			if (messageDetail != null && messageDetail.getReply() != null) {
				for (Reply reply : messageDetail.getReply()) {
					ReplyBean rb = new ReplyBean();
					rb.setContent(reply.getRcontent());
					rb.setName(reply.getUsername());
					rb.setHead(reply.getHead());
					rb.setTime(reply.getRinputtime());
					rList.add(rb);
				}
			}
		}
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs a non-null messageDetail; both callers reach it only after one has been set.
	 */
	@UiThread
	void refreshUi() {

		// A head value that contains the text "null" gets the default people drawable instead of a
		// network load.
		if (!messageDetail.getHead().contains("null")) {
			ImageUtils.loadAvatar(getActivity(), messageDetail.getHead(), item_msgmanager_img);
		} else {
			item_msgmanager_img.setImageResource(R.drawable.people);

		}

		// The ops button is visible when the profile's relation is "1", when the profile wrote the
		// message, or when the profile is the teacher. Without a teacher, the last check compares
		// the uid with "0".
		if(techerInfo!=null) {
			if (!UserManger.getInstance().getCurrentProfile().relation.equals("1") && !currentProfile.uid.equals(messageDetail.getUid()) && !currentProfile.uid.equals(techerInfo.getId())) {
				//隐藏按钮
				opsImageView.setVisibility(View.INVISIBLE);
			} else {
				//显示按钮
				opsImageView.setVisibility(View.VISIBLE);

			}
		}else {
			if (!UserManger.getInstance().getCurrentProfile().relation.equals("1") && !currentProfile.uid.equals(messageDetail.getUid()) && !currentProfile.uid.equals("0")) {
				//隐藏按钮
				opsImageView.setVisibility(View.INVISIBLE);
			} else {
				//显示按钮
				opsImageView.setVisibility(View.VISIBLE);

			}
		}
		item_msgmanager_text7c.setText(messageDetail.getReads());
		item_msgmanager_text3.setText(messageDetail.getContent());
        item_msgmanager_text4.setText(messageDetail.getUsername());
		item_msgmanager_text2.setText("[" + messageDetail.getCatname() + "]");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// inputtime is in seconds and is multiplied by 1000 for milliseconds, e.g. "1500000000"
		// becomes 1500000000000. The result is formatted in the device's default time zone.
		String hms = formatter.format(Long.parseLong(messageDetail.getInputtime()) * 1000);
		dateTextView.setText(hms);

		item_msgmanager_text5.setText(messageDetail.getHit());
		item_msgmanager_text6.setText(messageDetail.getReplynum());

		// The TypeToken keeps the element type List<UploadFileResponse>, which erasure would
		// otherwise lose during deserialization.
		Type returnType = new TypeToken<List<UploadFileResponse>>() {}.getType();
		List<UploadFileResponse> files = CrashApplication.JSON.deserialize(messageDetail.getFilenames(), returnType);
		// Missing or unparsable filenames are treated as no files.
		if (files == null) {
			files = new ArrayList<>();
		}

		List<UploadFileResponse> mediaFiles = new ArrayList<>();
		List<UploadFileResponse> attachmentFiles = new ArrayList<>();

		// Files whose path reads as an image or a video go to the grid; every other file goes to
		// the attachment list.
		for (UploadFileResponse file : files) {
			if (MediaFile.isVideoFileType(file.getFilepath())
					|| MediaFile.isImageFileType(file.getFilepath())) {
				mediaFiles.add(file);
			}
			else {
				attachmentFiles.add(file);
			}
		}

		if (mediaFiles.size() > 0) {

			// The column count is the media count capped at 3: one file gives 1 column, two give
			// 2, five give 3.
			if (mediaFiles.size()==1) {
				gl_gridview.setNumColumns(1);
			} else if (mediaFiles.size()==2) {
				gl_gridview.setNumColumns(2);		
			} else {
				gl_gridview.setNumColumns(3);
			}

			SchoolNewsImgAdapter schoolNewsImgAdapter = new SchoolNewsImgAdapter(getContext(), mediaFiles, true);
			gl_gridview.setAdapter(schoolNewsImgAdapter);
		}

		if (attachmentFiles.size() > 0) {
			ArrayList<String> attachments = new ArrayList<>();
			for (UploadFileResponse file : attachmentFiles) {
				// The stored filepath is relative, so the media host prefix is prepended to build
				// the link the adapter shows.
				attachments.add("http://media-host.example" + file.getFilepath());
			}
			attachmentListView.setAdapter(new MsgAdapterThree(getActivity(), attachments.toArray(new String[attachments.size()])));
		}

		// Rebuilding the list here lets the reply tab pick up the replies that came with this
		// message.
		refreshList();
	}

	/**
	 * Sets the list's fixed height to the sum of its rows plus the dividers between them. For
	 * example, 3 rows of 40px with a 2px divider give 120 + 2×2 = 124.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, so the layout is left unchanged.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的距离，listAdapter.getCount()返回数据项的数目
		listView.setLayoutParams(params);
	}
}
