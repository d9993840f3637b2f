/*
 * Shows one group's page: a header with the group's name, subtitle, logo, background and teacher,
 * a send bar, a popup menu, and tabbed child content. initViews parses the Group from the
 * arguments and stores it in a field that every click handler, background call and onResume then
 * reads, so none of them may run before initViews. For group type "7" a radio group swaps three
 * child fragments between three containers. Other types hide the tabs, move the title and check
 * for new messages on each resume. Network work runs in @Background methods, which return to the
 * main thread through @UiThread methods or View.post.
 */
package com.pelrador.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.GroupApi;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.EditGroupBgPicResponse;
import com.pelrador.client.model.EditUserPicResponse;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.NewMessageListResponse;
import com.pelrador.client.model.NewMessageParameter;
import com.pelrador.client.model.TecherInfo;
import com.pelrador.client.model.UpdateRemindParameter;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.CacheManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.ScreenParse;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.dialog.RoleSelecteDialog;

import im.years.imagepicker.ImagePickerManager;

import java.io.File;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_schooltab)
public class SchoolTabFragment extends BaseFragment{

	private SchoolNewFragment mSchoolNewFragment;		//学校首页碎片
	private SchoolKCAPFragment mSchoolKCAPFragment;			//课程安排碎片
	private SchoolJBXXFragment mSchoolJBXXFragment;		//家宝信息
	/**
	 * This is the activity's support fragment manager, not a child manager, so the three tab
	 * fragments are placed into this fragment's containers through the activity.
	 */
	private FragmentManager fm;
	
	/**
	 * Created in initViews; picked images only come back because onActivityResult forwards results
	 * to it.
	 */
	private ImagePickerManager mImagePickerManager;
	MessageApi messageApi = new MessageApi();
	GroupApi groupApi = new GroupApi();

	@ViewById(R.id.newReplyTextView)
	TextView newReplyTextView;
	
	@ViewById(R.id.teacherImageView)
	ImageView teacherImageView;
	
	@ViewById(R.id.teacherTextView)
	TextView teacherTextView;
	
	@ViewById(R.id.titleLayout)
	LinearLayout mTitleLayout;
	
	@ViewById(R.id.typeLayout)
	LinearLayout typeLayout;
	
	@ViewById(R.id.sendTextView)
	TextView sendTextView;

	/**
	 * Copied from the group in initViews; the school-name receiver puts this value back into the
	 * title.
	 */
	private String gname;
	/**
	 * Parsed once in initViews. updateRemind changes its isremind value in place when called with
	 * this same object, and onMenuItemClick always passes it.
	 */
	private Group group;
	private ChanageReceiver cr;
	/**
	 * Argument key whose value must be a Group serialized as JSON; initViews calls getters on the
	 * parsed result straight away.
	 */
	public static final String GROUP = "SchoolTabFragment.GROUP";
	@ViewById(R.id.school_cl_fragment)
	LinearLayout school_cl_fragment;
	@ViewById(R.id.school_ll_fragment)
	LinearLayout mschool_ll_fragment;
	@ViewById(R.id.school_sc_fragment)
	LinearLayout school_sc_fragment;
	@ViewById(R.id.schooltab_img1)
	ImageView schooltab_img1;
	@ViewById(R.id.schooltab_text1)
	TextView schooltab_text1;
	@ViewById(R.id.schooltab_text2)
	TextView schooltab_text2;
	@ViewById(R.id.techLayout)
	LinearLayout mTechLayout;
	@ViewById(R.id.menuItemLayout)
	RelativeLayout mMenuItemLayout;
	@ViewById(R.id.schooltab_radio)
	RadioGroup mRadioGroup;
	@ViewById(R.id.schooltab_layout1)
	ImageView schooltab_layout1;
	@ViewById(R.id.noalarm)
	TextView noalarm;
	@ViewById(R.id.school_sendmessage)
	RelativeLayout school_sendmessage;
	@ViewById(R.id.role_fragment)
	LinearLayout mLinearLayout;
	@ViewById(R.id.dutyTextView)
	TextView dutyTextView;
	@ViewById(R.id.msgEditText)
	EditText msgEditText;

	/**
	 * Fills each half only when its argument is non-null. It is called last in initViews, so the
	 * school name written here replaces the area or the fixed label that initViews put in the
	 * subtitle.
	 */
	private void updateHeader(TecherInfo techerInfo, Group group) {
		if (group != null) {
			schooltab_text1.setText(group.getGname());
			schooltab_text2.setText(group.getSchoolname());
			ImageUtils.load(getContext(), group.getBg(), schooltab_layout1 );
		}
		if(techerInfo!=null) {
			teacherTextView.setText(techerInfo.getRealname());
			dutyTextView.setText(techerInfo.getTeachercatname());
			ImageUtils.load(getContext(), techerInfo.getHead(), teacherImageView);
		}
	}

	@AfterViews
	void initViews() {
		mImagePickerManager = new ImagePickerManager(this);
		// The GROUP argument is required: every line below dereferences group.
		group = CrashApplication.JSON.deserialize(getArguments().getString(GROUP), Group.class);
		// the course and info tabs read the school id from their arguments
		getArguments().putString("sid", group.getSid());
		fm = getActivity().getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		// All three tabs get this fragment's own arguments Bundle, including the sid entry added
		// just above.
		mSchoolNewFragment = SchoolNewFragment_.builder().build();
		mSchoolNewFragment.setArguments(getArguments());
		mSchoolKCAPFragment = SchoolKCAPFragment.newInstance();
		mSchoolKCAPFragment.setArguments(getArguments());
		mSchoolJBXXFragment = SchoolJBXXFragment.newInstance();
		mSchoolJBXXFragment.setArguments(getArguments());
		gname = group.getGname();
		// An empty or missing area becomes an empty subtitle rather than null text.
		String area = "";
		if (StringUtil.isEmpty(group.getArea()))
		{
			area = "";
		}else
		{
			area =group.getArea();
		}
		String ghead = group.getGhead();
		if (!StringUtil.isEmpty(ghead)) {
			ImageUtils.load(getActivity(), ghead, schooltab_img1);
		}
		// For this one group name the subtitle and logo are fixed; the launcher icon replaces any
		// ghead image loaded just above.
		if (gname.equals("木果助手")) {
			schooltab_text2.setText("小树");
			schooltab_img1.setImageResource(R.drawable.ic_launcher);
		} else {
			schooltab_text2.setText(area);
		}
		schooltab_text1.setText(gname);
		// For any type other than "7" the tabs are hidden. INVISIBLE rather than GONE keeps their
		// 55dp in the layout, and the title below is anchored to that space with ALIGN_TOP and a
		// -30dp top margin, so it sits right-aligned above it.
		if (!group.getGtype().equals("7")) {
			mRadioGroup.getLayoutParams().height = ScreenParse.dip2px(getActivity(), 55);
			mRadioGroup.setVisibility(View.INVISIBLE);
			mTechLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mTitleLayout
					.getLayoutParams());
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.schooltab_radio);
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.topMargin = -ScreenParse.dip2px(getActivity(), 30);
			params.rightMargin = ScreenParse.dip2px(getActivity(), 10);
			mTitleLayout.setGravity(Gravity.RIGHT);
			schooltab_text1.setTextColor(getResources().getColor(R.color.black));
			schooltab_text2.setTextColor(getResources().getColor(R.color.black));
		} else {
			mRadioGroup.setVisibility(View.VISIBLE);
		}
		// The home tab is always committed first, whatever the group type, so the visible
		// container starts with mSchoolNewFragment even when the radio group is hidden.
		t.replace(R.id.school_ll_fragment, mSchoolNewFragment);
		t.commit();
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {

						// A new transaction is opened and committed on every check change, even
						// when the chosen tab's fragment is already added and nothing is replaced.
						FragmentTransaction t = fm.beginTransaction();
						// The send bar is hidden on any tab switch; only onResume makes it visible
						// again.
						school_sendmessage.setVisibility(View.GONE);
						// Each case makes exactly one of the three containers visible and puts its
						// fragment into that container, once: a fragment stays added in its own
						// container, and putting it there again would drop its view. Keep the GONE
						// and VISIBLE calls in step with the replace target.
						switch (radioGroup.getCheckedRadioButtonId()) {
						case R.id.schooltab_radio1:
							school_sc_fragment.setVisibility(View.GONE);
							school_cl_fragment.setVisibility(View.GONE);
							mschool_ll_fragment.setVisibility(View.VISIBLE);
							if (!mSchoolNewFragment.isAdded()) {
								t.replace(R.id.school_ll_fragment, mSchoolNewFragment);
							}
							break;
						case R.id.schooltab_radio2:
							// The second and third tabs broadcast "com.change" with which=17
							// before switching; the first tab sends nothing.
							Intent i = new Intent();
							i.setAction("com.change");
							i.putExtra("which", 17);
							i.putExtra("name", "aaa");
							getActivity().sendBroadcast(i);
							mschool_ll_fragment.setVisibility(View.GONE);
							school_sc_fragment.setVisibility(View.GONE);
							school_cl_fragment.setVisibility(View.VISIBLE);
							if (!mSchoolKCAPFragment.isAdded()) {
								t.replace(R.id.school_cl_fragment, mSchoolKCAPFragment);
							}
							break;
						case R.id.schooltab_radio3:
							Intent intent = new Intent();
							intent.setAction("com.change");
							intent.putExtra("which", 17);
							intent.putExtra("name", "aaa");
							getActivity().sendBroadcast(intent);
							school_cl_fragment.setVisibility(View.GONE);
							mschool_ll_fragment.setVisibility(View.GONE);
							school_sc_fragment.setVisibility(View.VISIBLE);
							if (!mSchoolJBXXFragment.isAdded()) {
								t.replace(R.id.school_sc_fragment, mSchoolJBXXFragment);
							}
							break;
						}
						t.commit();
					}
				});

		// The receiver is registered against the activity every time the views are built, and
		// unregistered in onDestroyView.
		cr = new ChanageReceiver();
		// This is the only action that ChanageReceiver is registered for.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.schoolname");
		getActivity().registerReceiver(cr, filter);

		mMenuItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRightMenuClick();
			}
		});
		// isremind "0" shows the noalarm icon and anything else shows the alarm icon;
		// updateNoalarm repeats this rule and must stay in step. setBounds is required because
		// setCompoundDrawables draws with the drawable's current bounds.
		if (group.getIsremind().equals("0")) {
			Drawable drawable = getResources().getDrawable(R.drawable.noalarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			noalarm.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.alarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			noalarm.setCompoundDrawables(drawable, null, null, null);
		}
		// The menu's first child holds the items. For non-"7" groups, every item except
		// cancelFollow is shown, and the special group name also hides quit. For type "7", only
		// cancelFollow is shown.
		ViewGroup itemsGroup = (ViewGroup) mMenuItemLayout.getChildAt(0);
		for (int i = 0; i < itemsGroup.getChildCount(); i++) {
			View v = itemsGroup.getChildAt(i);
			if (!(group.getGtype()).equals("7")) {
				v.setVisibility(View.VISIBLE);
				if (v.getId() == R.id.cancelFollow) {
					v.setVisibility(View.GONE);
				}
				if(gname.equals("木果助手")){
					if(v.getId() == R.id.ttt_quit_group){
						v.setVisibility(View.GONE);
					}
				}
			} else {
				v.setVisibility(View.GONE);
				if (v.getId() == R.id.cancelFollow) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}

		// Each edit collapses the type panel. Empty or whitespace-only text turns the send button
		// back into the add icon; e.g. "  " trims to length 0 and shows the icon.
		msgEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (msgEditText.getText().toString().trim().length() == 0) {
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.add_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
					sendTextView.setCompoundDrawables(drawable, null, null, null);
					sendTextView.setText("");
				} else {
					sendTextView.setText("发送");
					sendTextView.setCompoundDrawables(null, null, null, null);
				}
				typeLayout.setVisibility(View.GONE);
			}
		});
		
		updateHeader(group.getTecher(), group);
	}
	
	/**
	 * Toggles the attach panel; each publish action and an empty send call it too.
	 */
	@Click(R.id.loadPicTextView)
	void moreType(View v){
		if (typeLayout.getVisibility() == View.VISIBLE) {
			typeLayout.setVisibility(View.GONE);
		} else {
			typeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.publishVoteTextView)
	void onPublishVoteClick(View v) {
		// The panel is open when this item is tapped, so the toggle closes it. The shared
		// selection lists in SchoolGroupFragment are cleared before the new screen opens.
		moreType(v);
		SchoolGroupFragment.sList.clear();
		SchoolGroupFragment.sListId.clear();

		Bundle bundlesendmsg = new Bundle();
		// Pb2Activity receives type 14 together with the two title strings.
		bundlesendmsg.putInt("type", 14);
		bundlesendmsg.putString("title1", currentProfile.name);
		bundlesendmsg.putString("title2", "发布调查投票");
		impContext.startActivity(Pb2Activity.class, bundlesendmsg);
	}

	@Click(R.id.publishInfoTextView)
	void onPublishInfoClick(View v) {
		moreType(v);
		SchoolGroupFragment.sList.clear();
		SchoolGroupFragment.sListId.clear();

		Bundle bundlesendmsg = new Bundle();
		// Same flow as the vote action, with type 13.
		bundlesendmsg.putInt("type", 13);
		bundlesendmsg.putString("title1", currentProfile.name);
		bundlesendmsg.putString("title2", "发布一般信息");
		impContext.startActivity(Pb2Activity.class, bundlesendmsg);
	}

	@Click(R.id.publishRemindTextView)
	void onPublishScheduleClick(View v) {
		moreType(v);
		SchoolGroupFragment.sList.clear();
		SchoolGroupFragment.sListId.clear();

		Bundle mBundle = new Bundle();
		// Same flow as the vote action, with type 5.
		mBundle.putInt("type", 5);
		mBundle.putString("title1", currentProfile.name);
		mBundle.putString("title2", "发布日程提醒");
		impContext.startActivity(Pb2Activity.class, mBundle);
	}

	@Click(R.id.sendTextView)
	void toSend(View v){
		// Nothing is sent from here. Empty text toggles the panel; otherwise the method only hides
		// the soft keyboard.
		if (msgEditText.getText().toString().trim().length() == 0) {
			moreType(v);
		} else {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
			}
		}
	}
	
	@Click(R.id.newReplyTextView)
	void newReplyList(View v)
	{
		// The tag is set only by fetchNewMessages, so the badge does nothing until a non-empty
		// result has arrived.
		if (v.getTag() != null && v.getTag() instanceof NewMessageListResponse) {
			NewMessageListResponse newMessageListResponse = (NewMessageListResponse) v.getTag();
			Intent intent = new Intent(getActivity(), Pb2Activity.class);
			Bundle bundlesendmsg = new Bundle();
			bundlesendmsg.putInt("type", 19);
			bundlesendmsg.putString("title1", currentProfile.name);
			bundlesendmsg.putString("title2", "新回复");
			// The whole response is handed on as JSON under this key, with type 19.
			bundlesendmsg.putString("NewReplyFragment.NEW_MESSAGES", CrashApplication.JSON.serialize(newMessageListResponse));
			intent.putExtras(bundlesendmsg);
			getActivity().startActivity(intent);
		}
	}
	
	@Click({R.id.ttt_group, R.id.filter, R.id.changeBgTextView, R.id.changeLogoTextView, R.id.noalarm, R.id.ttt_quit_group })
	public void onMenuItemClick(View v) {
		// The menu closes before any item's action runs.
		mMenuItemLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.ttt_group:// 班级/群成员管理
			String rname = currentProfile.name;
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 1);
			mBundle.putString("title1", rname);
			mBundle.putString("title2", "班级/群成员管理");
			impContext.startActivity(Pb2Activity.class, mBundle);
			break;
		case R.id.filter:// 按角色过滤
			Bundle bundleRole = new Bundle();
			// Opens RoleSelecteDialog with dialogType 4 and which 17.
			bundleRole.putInt("titleid", R.string.dialog_title_msg);
			bundleRole.putInt("dialogType", 4);
			bundleRole.putInt("which", 17);
			impContext.startActivity(RoleSelecteDialog.class, bundleRole);
			break;
		case R.id.changeBgTextView:
			// Only the picked image's thumbnail path is uploaded, in updateBg on a background
			// thread.
			mImagePickerManager.pickImage(new ImagePickerManager.ImagePickerListener() {
				@Override
				public void onImageChosen(ChosenImage chosenImage) {
					updateBg(chosenImage.getFileThumbnail());
				}
				@Override
				public void onError(String message) {
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.changeLogoTextView:
			mImagePickerManager.pickImage(new ImagePickerManager.ImagePickerListener() {
				@Override
				public void onImageChosen(ChosenImage chosenImage) {
					updateLogo(chosenImage.getFileThumbnail());
				}
				@Override
				public void onError(String message) {
					Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.noalarm:
			// Flips the setting: isremind "0" sends remind=true (1), and any other value sends
			// false (0).
			updateRemind(group, group.getIsremind().equals("0"));
			break;
		case R.id.ttt_quit_group:
			// quiteGroup runs only after "yes"; the neutral button just cancels the dialog.
			AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
			.setTitle("退出群组").setMessage("是否确认退出群组？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					quiteGroup();
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
			break;
		}
	}

	@OnClick(R.id.cancelFollow)
	public void cancelFollow(View v) {
		mMenuItemLayout.setVisibility(View.GONE);
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle("取消关注")
				.setMessage("是否确认取消关注？");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				JSONObject checkparaInfo = null;
				try {
					checkparaInfo = new JSONObject();
					// uid must parse as an integer; sid goes in as the group's string value.
					checkparaInfo.put("uid", Integer.parseInt(currentProfile.uid));
					String sid = group.getSid();
					checkparaInfo.put("sid", sid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				ECOnlineData checkdataTask = new ECOnlineData(Constant.unattention);
				checkdataTask
						.setOnlineDataReadyListener(new ECOnlineData.OnlineDataReadyListener() {
							@Override
							public void onDataReady(int typeCode,
									int pageItemTypeCode, JSONObject result) {
								try {
									// The reply arrives asynchronously and the fragment may have
									// been detached by then, so the toast and finish are skipped
									// when there is no activity.
									if (getActivity() != null) {
										Toast.makeText(
												getActivity(),
												result.getString("msg"),
												Toast.LENGTH_SHORT).show();
										getActivity().finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				checkdataTask.execute(checkparaInfo.toString());
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}
	
	/**
	 * Toggles the popup menu; the header's menu button calls it.
	 */
	public void onRightMenuClick() {
		if (mMenuItemLayout.getVisibility() == View.GONE) {
			mMenuItemLayout.setVisibility(View.VISIBLE);
		} else {
			mMenuItemLayout.setVisibility(View.GONE);
		}
	}
	
	@UiThread
	void updateBgAndLogo(String bgUrl, String logoUrl) {
		ImageUtils.load(getContext(), bgUrl, schooltab_layout1);
		ImageUtils.load(getContext(), logoUrl, schooltab_img1);
	}
	
	@UiThread
	void updateNoalarm() {
		if (group.getIsremind().equals("0")) {
			Drawable drawable = getResources().getDrawable(R.drawable.noalarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			noalarm.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.alarm);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			noalarm.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	@Background
	void updateBg(String path) {
		try {
			EditGroupBgPicResponse groupBgPicResponse = messageApi.editGroupBgPic(new File(path), currentProfile.uid, group.getGid());
			if (groupBgPicResponse.getCode() == 200) {
				updateBgAndLogo(groupBgPicResponse.getBg(), null);
			} else {
				showToast(groupBgPicResponse.getMsg());
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
	
	@Background
	void updateLogo(String path) {
		try {
			EditUserPicResponse userPicResponse = groupApi.editPicByClass(new File(path), group.getGid(), currentProfile.uid);
			if (userPicResponse.getCode() == 200) {
				updateBgAndLogo(null, userPicResponse.getHead());
			} else {
				showToast(userPicResponse.getMsg());
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	@Background
	void fetchNewMessages()
	{
		NewMessageParameter newMessageParameter = new NewMessageParameter();
		newMessageParameter.setGid(group.getGid());
		newMessageParameter.setP(1);
		newMessageParameter.setUid(currentProfile.uid);
		String timestamp = CacheManger.getInstance().getString("serverTime_"+group.getGid() + "_" + currentProfile.uid);
		// The cached server time is sent back; "0" when none is cached yet.
		if (StringUtil.isEmpty(timestamp)) {
			timestamp="0";
		}
		newMessageParameter.setTimestamp(timestamp);
		try {
			final NewMessageListResponse result = messageApi.getMessageListByNew(newMessageParameter);
			// The time is cached only when at least one message came back, so an empty reply
			// leaves the next request starting from the same time. Any exception is swallowed and
			// the badge stays as it was.
			if (result.getCode() == 200 && result.getData() != null && result.getData().size() > 0) {
				CacheManger.getInstance().cacheString("serverTime_"+group.getGid() + "_" + currentProfile.uid, result.getServerTime()+"");
				// post runs the badge update on the main thread. The response is stored as the tag
				// for newReplyList.
				newReplyTextView.post(new Runnable() {
					@Override
					public void run() {
						newReplyTextView.setVisibility(View.VISIBLE);
						newReplyTextView.setText("新消息 " + result.getData().size());
						newReplyTextView.setTag(result);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	@Background
	void updateRemind(Group group, boolean remind) {
		UpdateRemindParameter updateRemindParameter = new UpdateRemindParameter();
		updateRemindParameter.setUid(Integer.valueOf(currentProfile.uid));
		// When gid is empty, sid is used as the id, e.g. gid "" and sid "8" send 8. Whichever is
		// used must parse as an int.
		updateRemindParameter.setGid(Integer.parseInt(StringUtil.isEmpty(group.getGid()) ? group.getSid() : group.getGid()));
		updateRemindParameter.setIsremind(remind ? 1 : 0);
		try {
			CommonResponse response = messageApi.setRemind(updateRemindParameter);
			if (response.getCode() == 200) {
				// The local flag changes only on code 200; the server message is shown whatever
				// the code.
				group.setIsremind(remind ? "1" : "0");
				updateNoalarm();
			}
			showToast(response.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Background
	void quiteGroup() {
		CommonParameter commonParameter = new CommonParameter();
		commonParameter.setGid(group.getGid());
		commonParameter.setUid(Integer.parseInt(currentProfile.uid));
		try {
			CommonResponse commonResponse = groupApi.quit(commonParameter);
			if(commonResponse.getCode() == 200) {
				showToast("成功退出");
				newReplyTextView.post(new Runnable() {
					@Override
					public void run() {
						if(getActivity() != null) {
							getActivity().finish();
						}
					}
				});
			} else {
				showToast(commonResponse.getMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int roletype = Integer.parseInt(currentProfile.relation);
		if (group.getGtype().equals("7")) {
			int sid = Integer.parseInt(group.getSid());
			if (roletype == 1 || roletype == 2) {
				if (sid == 1) {
					school_sendmessage.setVisibility(View.GONE);
				} else {
					school_sendmessage.setVisibility(View.VISIBLE);
				}
			} else {
				school_sendmessage.setVisibility(View.GONE);
			}
		} else {
			school_sendmessage.setVisibility(View.VISIBLE);
		}
		if(!group.getGtype().equals("7")) {
			fetchNewMessages();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(cr);
	}

	class ChanageReceiver extends BroadcastReceiver {
		/**
		 * Restores the title to gname and sets the subtitle from the "schoolname" extra. It
		 * expects extras on the intent, since getExtras is dereferenced directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String schoolname = intent.getExtras().getString("schoolname");
			schooltab_text1.setText(gname);
			schooltab_text2.setText(schoolname);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mImagePickerManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
