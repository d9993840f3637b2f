/*
 * Shows a message-notification list with a two-line header whose titles come from the launching
 * intent's extras. The list is fixed: pull-to-refresh and load-more are turned off. Header buttons
 * and list taps open Pb2Activity or RoleSelecteDialog with a Bundle whose "type" picks the screen
 * shown there. The alarm button only flips a local flag, its icon and a toast. Resume and pause
 * are forwarded to the JPush and Umeng analytics SDKs.
 */
package com.pelrador.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.adapter.MsgManagerAdapter;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.listview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONObject;

/**
 * 短信通知
 * 
 *
 */
public class MsgManagerActivity extends BaseFragmetActivity implements
		MsgManagerAdapter.IClick ,AdapterView.OnItemClickListener,ECOnlineData.OnlineDataReadyListener{
	@ViewInject(R.id.msgmanager_xlist)
	private XListView mXListView;
	@ViewInject(R.id.headview_title1)
	private TextView mheadview_title1;
	@ViewInject(R.id.headview_title2)
	private TextView mheadview_title2;
	@ViewInject(R.id.headview_alarm)
	private ImageButton mheadview_alarm;
	private MsgManagerAdapter msgManagerAdapter;
	private int title1_id = 0;
	private int title2_id = 0;
	private ArrayList<String> mArrayList = new ArrayList<>();
	/**
	 * True means the ringtone is shown as off. It is kept only in this field and changed only by
	 * the alarm button in onAction.
	 */
	private boolean isoff=false;//闹铃

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected header views are used right
		// after it, so keep these steps in this order.
		setContentView(R.layout.activity_msgmanager);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// With no extras the activity finishes and the rest of setup is skipped; onCreate still
		// returns normally.
		if (bundle == null) {
			finish();
		} else {
			title1_id = bundle.getInt("title1_id", 0);
			// A nonzero string resource id wins; 0, also the default when the key is absent, falls
			// back to the plain "title1" string. For example, title1_id 0 and title1 "X" shows
			// "X".
			if (title1_id == 0) {
				mheadview_title1.setText(bundle.getString("title1"));
			} else {
				mheadview_title1.setText(title1_id);
			}
			title2_id = bundle.getInt("title2_id", 0);
			if (title2_id == 0) {
				mheadview_title2.setText(bundle.getString("title2"));
			} else {
				mheadview_title2.setText(title2_id);
			}
			
			 // The activity is passed in and implements MsgManagerAdapter.IClick, whose callback
			 // here is onClickIMG.
			 msgManagerAdapter= new MsgManagerAdapter(this, this, 0);
			for(int i=0;i<20;i++){
				mArrayList.add(""+i);
			}
			
			 mXListView.setPullLoadEnable(false);
			 mXListView.setPullRefreshEnable(false);
	         mXListView.setOnItemClickListener(this);
	         mXListView.setAdapter(msgManagerAdapter);
		}
	}
	
	

	@OnClick({ R.id.headview_left, R.id.headview_quit_group,
		R.id.headview_group, R.id.headview_filter,
		R.id.headview_alarm})
	public void onAction(View view) {
		// One Bundle is shared by all cases; only the cases that start another screen fill it.
		Bundle mBundle=new Bundle();
		switch (view.getId()) {
		case R.id.headview_left:
			finish();
			break;

		case R.id.headview_quit_group:
			impContext.ShowmToast("退出该群组");
			break;
		case R.id.headview_group:
			mBundle.putInt("type", 1);
			mBundle.putString("title1", "班主任/管理员");
			mBundle.putString("title2", "班级/群成员管理");
			impContext.startActivity(Pb2Activity.class, mBundle);
			break;
		case R.id.headview_filter:
			// The filter dialog receives these five category labels in this order, together with
			// the title and dialogType 1, under the keys below.
			final ArrayList<String> listadapter = new ArrayList<>();
			listadapter.add("全部");
			listadapter.add("重要通知");
			listadapter.add("教学安排");
			listadapter.add("学校生活");
			listadapter.add("活动通知");
			mBundle.putString("title", "过滤信息");
			mBundle.putInt("dialogType", 1);
			mBundle.putStringArrayList("listadapter", listadapter);
			impContext.startActivity(RoleSelecteDialog.class, mBundle);
			break;
		case R.id.headview_alarm:
			// Flips isoff. True shows the noalarm icon and the toast "铃声关"; false shows the alarm
			// icon and "铃声开".
			isoff=isoff?false:true;
			if(isoff)
				mheadview_alarm.setImageResource(R.drawable.noalarm);
			else
				mheadview_alarm.setImageResource(R.drawable.alarm);
			impContext.ShowmToast("铃声"+ (isoff?"关":"开"));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClickIMG(int position) {
		// The tapped position is not used. Every image tap opens Pb2Activity with type 4, which
		// that activity maps to ImgFragment.
		Bundle bundle=new Bundle();
		bundle.putInt("type", 4);
		bundle.putString("title1","李华");
		bundle.putString("title2","信息详情");
	  impContext.startActivity(Pb2Activity.class, bundle);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The toast shows the adapter item at the tapped position. Position 2 then opens
		// Pb2Activity type 2 (DetailsFragment_), and any other position opens type 9
		// (VoteFragment_).
		impContext.ShowmToast("你点击的是当前第"+parent.getAdapter().getItem(position)+"个列表详情");
		Bundle bundle=new Bundle();
		if(position==2){
			 bundle.putInt("type", 2);
			 bundle.putString("title1","李华");
			 bundle.putString("title2","示例学校");
		}else{
			 bundle.putInt("type", 9);
			 bundle.putString("title1","李华");
			 bundle.putString("title2","信息详情");
		}
		 impContext.startActivity(Pb2Activity.class, bundle);
	}



	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
		
	}



	@Override
	protected void onResume() {
		// Each SDK gets onResume/onPause paired with the activity lifecycle, so push state and
		// session statistics follow what is on screen.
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
