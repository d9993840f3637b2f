/*
 * Generic container that shows one fragment, chosen by the "type" extra, under a two-line header.
 * onCreate reads titles and flags from the extras, finds the header icons, then calls getFragment.
 * getFragment builds the fragment, hands it the whole extras Bundle as arguments and places it in
 * pb_fragment1. The alarm and quit-group icons send JSON requests through ECOnlineData, and
 * onDataReady receives the replies and updates isremind or finishes the screen. The menu and add
 * icons forward to the current fragment by reflection.
 */
package com.pelrador.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.fragment.AddClassGroupFragment;
import com.pelrador.ui.fragment.AddProgramFragment;
import com.pelrador.ui.fragment.AttentioSearchFragment;
import com.pelrador.ui.fragment.AttentionFragment;
import com.pelrador.ui.fragment.CheckCityFragment;
import com.pelrador.ui.fragment.CheckSchoolFragment;
import com.pelrador.ui.fragment.DetailsFragment_;
import com.pelrador.ui.fragment.GeneralFragment;
import com.pelrador.ui.fragment.GroupFragment;
import com.pelrador.ui.fragment.HomeSchoolClassFragment_;
import com.pelrador.ui.fragment.ImgFragment;
import com.pelrador.ui.fragment.MsgCheckFragment_;
import com.pelrador.ui.fragment.MyInfoFragment;
import com.pelrador.ui.fragment.SchoolGroupFragment_;
import com.pelrador.ui.fragment.SchoolTabFragment_;
import com.pelrador.ui.fragment.SearchFragment;
import com.pelrador.ui.fragment.VoteFragment_;
import com.pelrador.ui.fragment.group.NewReplyFragment_;
import com.pelrador.ui.fragment.scan.TeacherScanSchoolFragment_;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.head.HeaderView2;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *起可存放多个fragment窗口的容器
 *且各个fragment之间的点击事件互不影响
 *隐藏Header
 */
public class Pb2Activity extends BaseFragmetActivity implements View.OnClickListener,ECOnlineData.OnlineDataReadyListener {
	private ActionBar actionbar;
	private SharedPreferences sharedPreferences;
	private ImageView ttt_group, ttt_quit_group, noalarm,filter;
	private FragmentManager fm;
	private Fragment mFragment;
	@ViewInject(R.id.header)
	private HeaderView2 mHeaderView;
	@ViewInject(R.id.pb_fragment1)
	private LinearLayout mpb_fragment1;
	@ViewInject(R.id.pb_scroll)
	private ScrollView mpb_scroll;
	private ImageView mMenuImageView;
	private ImageView mAddImageView;
	private int title1_id = 0;
	private int title2_id = 0;
	/**
	 * Replaced in onCreate by the "type" extra, which defaults to 0 and so selects SearchFragment.
	 */
	private int type = R.string.app_name;
	private int roleType = -1;
	/**
	 * Loaded in onCreate from preferences under the group id as a string key; for example, gid 42
	 * reads key "42".
	 */
	public int isalarm = 0;// 闹铃
	private int uid = -1;
	private int mruid = -1;
	/**
	 * 1 means reminders are on and 0 off. It sets the alarm icon at startup, decides which value
	 * the alarm click sends, and is changed only by a matching reply in onDataReady.
	 */
	private int isremind=0;
	String[] array;
    /**
     * Only 1 leaves the four group icons visible after onCreate. It is also passed to ImgFragment
     * for type 4.
     */
    private int message;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pb2);
		super.onCreate(savedInstanceState);
		actionbar = getActionBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			fm = this.getSupportFragmentManager();
			title1_id = bundle.getInt("title1_id", 0);
			if (title1_id == 0) {
				mHeaderView.setHeaderText1(bundle.getString("title1"));
			} else {
				mHeaderView.setHeaderText1(title1_id);
			}
			title2_id = bundle.getInt("title2_id", 0);
			if (title2_id == 0) {
				mHeaderView.setHeaderText2(bundle.getString("title2"));
			} else {
				mHeaderView.setHeaderText2(title2_id);
			}

			isremind=bundle.getInt("isremind",0);// 是否闹铃
			array = bundle.getStringArray("imgarr");//单个图片浏览
			type = bundle.getInt("type", 0);
			roleType = bundle.getInt("roleType", 0);
			message=bundle.getInt("message", 0);
			uid = bundle.getInt("uid");
			// The current profile's uid, parsed to int, is passed to SearchFragment for type 0.
			// parseInt throws if the string is not numeric.
			mruid = Integer.parseInt(currentProfile.uid);
			mpb_scroll.setVisibility(View.GONE);
			mpb_fragment1.setVisibility(View.VISIBLE);

			noalarm = (ImageView) mHeaderView.findViewById(R.id.noalarm);
			filter = (ImageView) mHeaderView.findViewById(R.id.filter);
			ttt_group = (ImageView) mHeaderView.findViewById(R.id.ttt_group);
			ttt_quit_group = (ImageView) mHeaderView.findViewById(R.id.ttt_quit_group);
			mMenuImageView=(ImageView)mHeaderView.findViewById(R.id.menuImageView);
			// Clicks on the menu icon are forwarded to the fragment's public onRightMenuClick, if
			// it has one, through onMenuCilck.
			mMenuImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onMenuCilck(v);
				}
			});
			mAddImageView=(ImageView)mHeaderView.findViewById(R.id.addImageView);
			
			// Only message 1 keeps the group icons. Even then, every getFragment case except 11
			// hides them again.
			if(message!=1){
				hidetitle();
			}
			
			noalarm.setOnClickListener(this);
			filter.setOnClickListener(this);
			ttt_group.setOnClickListener(this);
			ttt_quit_group.setOnClickListener(this);

			sharedPreferences = getSharedPreferences("muguo", MODE_PRIVATE);
			// The current group id is read from the "muguo" preferences. A missing "gid" gives 0,
			// so the alarm value is then read under key "0".
			int gid = sharedPreferences.getInt("gid", 0);
			isalarm = sharedPreferences.getInt(String.valueOf(gid), 0);
			// Must run after the header views are looked up above, because the cases call
			// hidetitle and change mMenuImageView and mAddImageView.
			getFragment();
			// The icon follows the "isremind" extra, not the stored isalarm value.
			if (isremind == 0) {// 0是不提醒 1是提醒
				noalarm.setImageDrawable(getResources().getDrawable(R.drawable.noalarm));
			} else {
				noalarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
			}
		
		}
	}

	private void getFragment() {
		FragmentTransaction t = fm.beginTransaction();
		// Each type creates one fragment. Case 11 shows the menu icon instead of hiding the group
		// icons. Case 16 shows the add icon unless roleType is 1, and case 17 always shows it.
		switch (type) {
		case 0:
			mFragment = SearchFragment.newInstance(mruid);
			hidetitle();
			break;
		case 1:
			mFragment = GroupFragment.newInstance();
			hidetitle();
			break;
		case 2:
			mFragment = DetailsFragment_.builder().build();
			hidetitle();
			break;
		case 3:
			mFragment = AttentioSearchFragment.newInstance();
			hidetitle();
			break;
		case 4:
			mFragment = ImgFragment.newInstance(message);
			hidetitle();
			break;
		case 5:
			mFragment = AddProgramFragment.newInstance();
			hidetitle();
			break;
		case 6:
			mFragment = AddClassGroupFragment.newInstance(roleType);
			hidetitle();
			break;
		case 8:
			mFragment = SchoolGroupFragment_.builder().build();
			hidetitle();
			break;
		case 9:
			mFragment = VoteFragment_.builder().build();
			hidetitle();
			break;
		case 10:
			mFragment = CheckCityFragment.newInstance();
			hidetitle();
			break;
		case 11:
			mFragment = SchoolTabFragment_.builder().build();
			mMenuImageView.setVisibility(View.VISIBLE);
			break;
		case 12:
			mFragment = CheckSchoolFragment.newInstance();
			hidetitle();
			break;
		case 13:
			mFragment = GeneralFragment.newInstance();
			hidetitle();
			break;
		case 14:
			mFragment = MsgCheckFragment_.builder().build();
			hidetitle();
			break;
		case 15:
			mFragment = MyInfoFragment.newInstance();
			hidetitle();
			break;
		case 16:
			mFragment = HomeSchoolClassFragment_.builder().build();
			hidetitle();
			if(roleType!=1){
				mAddImageView.setVisibility(View.VISIBLE);
			}
			break;
		case 17:
			mFragment = AttentionFragment.newInstance();
			hidetitle();
			mAddImageView.setVisibility(View.VISIBLE);
			break;
			
		case 18:
			mFragment=TeacherScanSchoolFragment_.builder().build();
			hidetitle();
			break;
		case 19:
			mFragment = NewReplyFragment_.builder().build();
			hidetitle();
			break;
		default:
			break;
		}
		// Every extra, such as title1, uid and roleType, becomes the fragment's arguments. This is
		// set before commit, while the fragment is not yet attached.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			mFragment.setArguments(getIntent().getExtras());
		}
		t.replace(R.id.pb_fragment1, mFragment);
		t.commit();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result whose request and result codes are both 888 is handled, and only while
		// type 13 is shown. GeneralFragment then receives the "List" string list.
		if(requestCode==888&&resultCode==888){
			switch (type) {
			case 13:
				((GeneralFragment) mFragment).ongetList(data.getStringArrayListExtra("List"));
				break;
			default:break;
		  }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Looks up a public no-argument onAddClick on the current fragment's class, including
	 * inherited public methods, and calls it. Any exception, such as the method not existing, is
	 * swallowed, so such a fragment simply ignores the click.
	 */
	public void onAddClick(View view){
		 try {
			 Class<? extends Fragment> clazz = mFragment.getClass();
			 Method method = clazz.getMethod("onAddClick");
			 if(method != null){
			 method.invoke(mFragment);
			 }
		 } catch(Exception e) {
		 }
	}
	
	/**
	 * Works like onAddClick but calls onRightMenuClick; a fragment without that public method
	 * ignores the menu tap.
	 */
	public void onMenuCilck(View view) {
		try {
			Class<? extends Fragment> clazz = mFragment.getClass();
			Method method = clazz.getMethod("onRightMenuClick");
			if (method != null) {
				method.invoke(mFragment);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Set to "不" when turning reminders off and "" when turning them on. onDataReady adds it to
	 * the server message to build the toast and to decide the new isremind.
	 */
	private String tx;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens another instance of this activity with type 1 (GroupFragment), using the current
		// profile's name as the first title.
		case R.id.ttt_group:// 打开班级/群成员管理
			String rname = currentProfile.name;
			Bundle mBundle = new Bundle();
			mBundle.putInt("type", 1);
			mBundle.putString("title1", rname);
			mBundle.putString("title2", "班级/群成员管理");
			impContext.startActivity(Pb2Activity.class, mBundle);

			break;
		case R.id.filter:// 过滤信息
			
			// The filter dialog receives a title resource id plus dialogType 4 and which 17 under
			// these keys.
			Bundle mBundleRole=new Bundle();
			mBundleRole.putInt("titleid", R.string.dialog_title_msg);
			mBundleRole.putInt("dialogType", 4);
			mBundleRole.putInt("which", 17);
			impContext.startActivity(RoleSelecteDialog.class, mBundleRole);
			break;
		case R.id.noalarm:// 闹铃设置
			JSONObject checkparaInfo = null;
			sharedPreferences.edit();
				// Sends the opposite of the current isremind and swaps the icon at once. isremind
				// itself changes only when onDataReady sees a success message. For example,
				// isremind 1 sends isremind 0 with tx "不".
				if (isremind == 1) {
					noalarm.setImageDrawable(getResources().getDrawable(R.drawable.noalarm));
					int gid = sharedPreferences.getInt("gid", 0);
					String uid = currentProfile.uid;
					try {
						checkparaInfo = new JSONObject();
						checkparaInfo.put("gid", gid);
						checkparaInfo.put("uid", Integer.parseInt(uid));
						checkparaInfo.put("isremind", 0);
						tx = "不";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					noalarm.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
					int gid = sharedPreferences.getInt("gid", 0);
					String uid = currentProfile.uid;
					try {
						checkparaInfo = new JSONObject();
						checkparaInfo.put("gid", gid);
						checkparaInfo.put("uid", Integer.parseInt(uid));
						checkparaInfo.put("isremind", 1);
						tx = "";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The request type Constant.setremind is what onDataReady later receives as
				// typeCode. The JSON is sent as the single string parameter.
				ECOnlineData checkdataTask = new ECOnlineData(Constant.setremind);
				checkdataTask.setOnlineDataReadyListener(this);
				String[] params = { checkparaInfo.toString() };
				checkdataTask.execute(params);
				
			break;
		case R.id.ttt_quit_group:// 退出群
				// Asks for confirmation first; "是" sends uid and gid with request type
				// Constant.quitgroup, and "否" just cancels the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("退出群组").setMessage("是否确认退出群组？");
				builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						int gid = sharedPreferences.getInt("gid", 0);
						String uid = currentProfile.uid;
						JSONObject checkparaInfo = null;
						try {
							if (!uid.equals("")) {
								checkparaInfo = new JSONObject();
								checkparaInfo.put("uid", Integer.parseInt(uid));
								checkparaInfo.put("gid", gid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ECOnlineData checkdataTask = new ECOnlineData(Constant.quitgroup);
						// Inside the anonymous listener, Pb2Activity.this is needed to register
						// the activity rather than the listener as the reply handler.
						checkdataTask.setOnlineDataReadyListener(Pb2Activity.this);
						String[] params = { checkparaInfo.toString() };
						checkdataTask.execute(params);
					}
				}).setNeutralButton("否",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
				
			break;
		default:
			break;
		}
	}

	/**
	 * hidetitle hides the four group-action icons in the header.
	 */
	public void hidetitle() {
		filter.setVisibility(View.GONE);
		ttt_group.setVisibility(View.GONE);
		ttt_quit_group.setVisibility(View.GONE);
		noalarm.setVisibility(View.GONE);
	}

	/**
	 * bletitle shows those four icons again.
	 */
	public void bletitle() {
		filter.setVisibility(View.VISIBLE);
		ttt_group.setVisibility(View.VISIBLE);
		ttt_quit_group.setVisibility(View.VISIBLE);
		noalarm.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataReady(int typeCode, int resultCode, JSONObject jsonResult) {
		// A null reply is ignored. A quit-group reply is shown as a toast, and the screen closes
		// only when msg is exactly "退群成功". Any other typeCode is treated as a reminder reply: "设置"
		// is removed from msg and tx is put in front. For example, tx "不" and msg "设置提醒成功" give
		// "不提醒成功", so isremind becomes 0; tx "" and msg "提醒成功" set it to 1; any other text leaves
		// it unchanged.
		try {
			if (jsonResult != null) {
				if (typeCode == Constant.quitgroup) {
					Toast.makeText(this,jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
					if (jsonResult.getString("msg").equals("退群成功")){
						mFragment.getActivity().finish();
					}
				}else{
					Toast.makeText(this, "设置"+tx+jsonResult.getString("msg").replace("设置", ""), Toast.LENGTH_SHORT).show();
					if ((tx+jsonResult.getString("msg").replace("设置", "")).equals("不提醒成功")){
						isremind=0;
					}else if((tx+jsonResult.getString("msg").replace("设置", "")).equals("提醒成功")){
						isremind=1;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Resume and pause are forwarded to JPush and Umeng analytics so both follow the
		// activity's visible lifetime.
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
}
