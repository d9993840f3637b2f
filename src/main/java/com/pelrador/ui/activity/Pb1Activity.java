/*
 * Hosts one login or registration fragment under a header whose text comes from the intent extras.
 * onCreate reads "type", "manager" and "uid" from the extras. If a current user exists, that
 * user's uid replaces the "uid" extra. getFragment then puts the fragment matching "type" into the
 * pb_fragment container, hiding the header only for the role-tab screen.
 */
package com.pelrador.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.fragment.AddManagerFragment;
import com.pelrador.ui.fragment.GoPwdFragment;
import com.pelrador.ui.fragment.LoginRegisterFragment;
import com.pelrador.ui.fragment.ModifyPwdFragment;
import com.pelrador.ui.fragment.RegisterFragment;
import com.pelrador.ui.fragment.RoleTabFragment;
import com.pelrador.ui.fragment.addJHStudentFragment;
import com.pelrador.widget.head.HeaderView;
import com.umeng.analytics.MobclickAgent;

import muguo.mygrowth.R;

/**
 * 
 * 登录注册
 * 
 *
 */ 
public class Pb1Activity extends BaseFragmetActivity{
   private FragmentManager fm;
   private Fragment mFragment;
   @ViewInject(R.id.header)
   private HeaderView mHeaderView;
   private int title_id = 0;
   /**
    * Chooses the fragment in getFragment: 1 password recovery, 2 add student, 3 add manager, 4
    * register, 5 login/register, 6 role tabs, 7 modify password.
    */
   private int type = 0;// 1-GoPwdFragment 登录忘记密码
   /**
    * Both fields are overwritten in onCreate with Bundle.getInt without a default, which yields 0,
    * not -1, when the key is absent.
    */
   private int manager=-1;
   private int uid=-1;
    
   @Override
protected void onCreate(Bundle savedInstanceState) {
	   setContentView(R.layout.activity_pb1);
	super.onCreate(savedInstanceState);
	 Bundle bundle=getIntent().getExtras();
	 if(bundle==null){
		 finish();
	 }else{
		 fm=getSupportFragmentManager();
		 // A nonzero title resource id wins over the plain "title" string.
		 title_id=bundle.getInt("title_id", 0);
		 if(title_id!=0){
			 mHeaderView.setHeaderText(title_id);
		 }else{
			 mHeaderView.setHeaderText(bundle.getString("title"));
		 }
		 type=bundle.getInt("type", 0);
		 mHeaderView.setHeadViewGravity(20);
		 manager=bundle.getInt("manager");
		 uid=bundle.getInt("uid");
		 if(currentUser!=null){
			 // A logged-in user's uid takes priority over the extra. Integer.parseInt throws
			 // NumberFormatException if that uid string is not numeric.
			 uid=Integer.parseInt(currentUser.uid);
		 }
		 getFragment();
	 }
   }

   
	private void getFragment(){
		FragmentTransaction t = fm.beginTransaction();
		// The header is made visible first because case 6 hides it; this keeps each call starting
		// from a visible header.
		mHeaderView.setVisibility(View.VISIBLE);
		switch(type){
			case 1:mFragment=GoPwdFragment.newInstance();break;
			case 2:mFragment=addJHStudentFragment.newInstance(null);break;
			case 3:mFragment=AddManagerFragment.newInstance(manager,uid);break;
			case 4:mFragment=RegisterFragment.newInstance(uid);break;
			case 5:mFragment=LoginRegisterFragment.newInstance();break;
			case 6:mHeaderView.setVisibility(View.GONE); mFragment=RoleTabFragment.newInstance(uid); break;
			case 7:mFragment=ModifyPwdFragment.newInstance(uid);break;
			default: break;
		}
		// Whatever is in pb_fragment is replaced by the chosen fragment. commit schedules the
		// change rather than applying it immediately.
		t.replace(R.id.pb_fragment,mFragment);
		t.commit();
	}

	
	@Override
	protected void onResume() {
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
