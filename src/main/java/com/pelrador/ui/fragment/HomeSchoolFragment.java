/*
 * Shows a three-tab home-school screen: a radio group swaps one of three child fragments into a
 * shared container and keeps the chosen tab in the "hometype" preference, while a horizontal grid
 * lists the user's roles (relations). getMyInfo posts the user id through ECOnlineData, and
 * onDataReady caches the raw reply per user, parses "data" then "relation" into mdataList, stores
 * the first role as the current one in the "muguo" preferences, sizes the grid and binds
 * RoleAdapeter. When offline, getCache fills the same list from the database copy first. Tapping a
 * role stores it and passes it to whichever child fragment hometype names. A "com.role.changes"
 * broadcast sets rolechang and fetches again, so the next bind of the selected item pushes the
 * stored role into the child fragment.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.config.Constant;
import com.pelrador.db.DBOPAdapter;
import com.pelrador.ec.CrashApplication;
import com.pelrador.net.ECOnlineData;
import com.pelrador.net.mgItemData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.listview.GrapeGridview;
import com.pelrador.widget.textview.BadgeView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSchoolFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener,View.OnClickListener{
	
	/**
	 * Editor on the "muguo" preferences, created in onCreate; some paths stage values on it and
	 * rely on a later commit.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Position of the highlighted role. It starts at 0, so the first role is selected by default,
	 * and it is not reset when the list is refilled.
	 */
	private int mSelectedIndex = 0;
	private RoleAdapeter mAdapeter;
	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	private ChanageReceiver cr;
	/**
	 * Written by the role click handler; also passed to the child fragments as the selected role
	 * id.
	 */
	private String mMainId;
	private FragmentManager fm;
	private String mId;
	private String mName;
	private String mruid;
	
	@ViewInject(R.id.homeschool_group)
	private RadioGroup mRadioGroup ;
	
	@ViewInject(R.id.homeshcool_role_listview)
	private GrapeGridview mRoleList;
	
	private Boolean flag = false;

	//-------------------------成员Fragment
	private HomeSchoolChildFragment mSchoolChildFragment;
	private HomeSchoolClassFragment mClassFragment;
	private HomeSchoolProgramFragment mProgramFragment;
    /**
     * 1 = child tab, 2 = program tab, 3 = class tab. Mirrors the "hometype" preference and picks
     * which child fragment a role click notifies.
     */
    private int hometype = 1; 
	
	/**
	 * Set when the child tab has no role id at start or when a role-change broadcast arrives;
	 * getView clears it after pushing the stored role once.
	 */
	private boolean rolechang = false;
	
	mgItemData mgItem;
	
	
	private ImageButton homeschool_search;
	private Button homeschool_add_button;
	/**
	 * The one list instance handed to RoleAdapeter; onDataReady and getCache clear and refill it
	 * in place, so the adapter always sees the current contents.
	 */
	List<mgItemData> mdataList  = new ArrayList<mgItemData>();
	View view;
	

	/**
	 * Attaches an empty argument bundle; no arguments are read back.
	 */
	public static HomeSchoolFragment newInstance() {
		HomeSchoolFragment mFragment = new HomeSchoolFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	SharedPreferences mySharedPreferences;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Every preference read and write in this class goes to this same "muguo" file.
		mySharedPreferences= getActivity().getSharedPreferences("muguo",
				getActivity().MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		
		// Registers the device's push registration id with the server only when the id is
		// non-empty.
		String did = JPushInterface.getRegistrationID(getActivity());
		if(did!=null && !did.equals("")){
			addDID(did);
			
		}
		
	    // mId must hold a decimal integer, because getMyInfo and the search click pass it to
	    // Integer.parseInt, which throws on an empty string.
	    mName =mySharedPreferences.getString("name", "");
	    mId = mySharedPreferences.getString("uid", "");
	    	
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		
		view = inflater.inflate(R.layout.fragment_homeschool, null);
		
		// A new receiver is registered each time the view is created, listening for role-change
		// broadcasts.
		cr = new ChanageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.role.changes");
		getActivity().registerReceiver(cr, filter);
		

		
		init(view);
		
		return view;

	}

	void init(View view) {
		mRadioGroup = (RadioGroup)view.findViewById(R.id.homeschool_group);
		mRoleList = (GrapeGridview)view.findViewById(R.id.homeshcool_role_listview);
		homeschool_search = (ImageButton)view.findViewById(R.id.homeschool_search);
		homeschool_add_button = (Button)view.findViewById(R.id.homeschool_add_button);
		homeschool_search.setOnClickListener(this);
		homeschool_add_button.setOnClickListener(this);
		
		ViewUtils.inject(getActivity(), view);
		
		
		// When there is no active network, the grid is filled from the cached reply first;
		// getMyInfo below still runs and overwrites it if a reply arrives.
		if(!NetWorkStatus(getActivity())){
			//没有连接网络 从缓存获取数据
			getCache(Constant.myinfo);
		}
			
	
		
		getMyInfo();
		
		// Uses the activity's fragment manager, so the child fragments are placed in the
		// activity's manager rather than nested under this fragment.
		fm = getActivity().getSupportFragmentManager();		
		FragmentTransaction ft = fm.beginTransaction(); 
		
		
		// The three tab fragments are built fresh on each init; only the child tab receives the
		// user id.
		mSchoolChildFragment = HomeSchoolChildFragment.newInstance(mId);
		mProgramFragment =HomeSchoolProgramFragment.newInstance();
		mClassFragment = HomeSchoolClassFragment.newInstance();
		
		// Restores the last chosen tab. A stored value other than 1, 2 or 3 matches no case and
		// leaves the container empty.
		hometype = mySharedPreferences.getInt("hometype", 1);
		
		switch (hometype) {
		case 1:
			if (mSchoolChildFragment != null) {
				hometype =1;
				ft.replace(R.id.homeschool_fragment, mSchoolChildFragment);
				ft.commit();
			}
			// If the child tab starts without a role id, the first bind of the selected role item
			// pushes the stored role into it.
			if(mSchoolChildFragment.getmruid()==null||mSchoolChildFragment.getmruid().equals(""))
				rolechang = true;
			break;
		case 2:
			if (mProgramFragment != null) {
			    hometype = 2;
				ft.replace(R.id.homeschool_fragment, mProgramFragment);
				ft.commit();
			}
			break;
		case 3:
			if (mClassFragment != null) {
			    hometype = 3;
				ft.replace(R.id.homeschool_fragment, mClassFragment);
				ft.commit();
			}
            break;
		}

		// Each checked change builds a new transaction, replaces the container's content and
		// persists the new tab number.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction ft = fm.beginTransaction(); 
				switch (group.getCheckedRadioButtonId()) {
				case R.id.homeschool_radio_one:
					if (mSchoolChildFragment != null) {
						hometype =1;
						ft.replace(R.id.homeschool_fragment, mSchoolChildFragment);
						ft.commit();
					}
					break;
				case R.id.homeschool_radio_two:
					if (mProgramFragment != null) {
					    hometype = 2;
						ft.replace(R.id.homeschool_fragment, mProgramFragment);
						ft.commit();
					}
					break;
				case R.id.homeschool_radio_three:
					if (mClassFragment != null) {
					    hometype = 3;
						ft.replace(R.id.homeschool_fragment, mClassFragment);
						ft.commit();
					}
		            break;
				}
				// Runs even when the checked id matches no case; hometype then keeps its old value
				// and that value is written again.
				editor.putInt("hometype", hometype);
				editor.commit();
			}
		});
		
	}

	
	@Override
	public void onStart() {
		super .onStart();
	};
	

	@Override
	public void onResume() {
		super .onResume();
	};
	

	/**
	 * Anchors a 15 by 15 badge at the top right of the given text view, shows it, and records that
	 * a badge is showing in flag.
	 */
	private void showbadgeView1(TextView v) {
		BadgeView bv1 = new BadgeView(getActivity(), v);
		bv1.setBadgeMargin(0, 0);
		bv1.setHeight(15);
		bv1.setMaxHeight(15);
		bv1.setWidth(15);
		bv1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		bv1.show();
		flag =true ;
	}
	
	private int FILE_SELECT_CODE = 0;
	/**
	 * Opens a chooser for any openable content with request code 0, and shows a toast when no
	 * activity can handle it.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
		intent.setType("*/*"); 
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		
		try {
			startActivityForResult( Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
		
			Toast.makeText(getActivity(), "请安装文件管理器", Toast.LENGTH_SHORT).show();			
		}
	}

	
	/**
	 * Asynchronous: the reply arrives in onDataReady, which this fragment registers as the
	 * listener.
	 */
	public void getMyInfo(){
		JSONObject checkparaInfo =null;
		try {
			checkparaInfo = new JSONObject();
            checkparaInfo.put("uid",Integer.parseInt(mId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        ECOnlineData checkdataTask = new ECOnlineData(Constant.myinfo);
	    checkdataTask.setOnlineDataReadyListener(this);	    
	    String[] taskParams={checkparaInfo.toString()};
		checkdataTask.execute(taskParams);
	}
	
	
	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
		
	
		
		if(result!=null){
			
			// Stores the raw reply keyed by user id before parsing, so getCache later reads the
			// last reply received.
			DBOPAdapter.getInstance(getActivity()).insertROLE(mId, result.toString());
			
			
			try {
				
				if (mdataList != null && result != null) {
					mdataList.clear();
					
					// "data" holds a JSON string that is parsed a second time into the info
					// object.
					String jsonStr = result.getString("data");
					
					JSONObject info = new JSONObject(jsonStr);
				
					// These values are discarded; the calls only make parsing stop with a
					// JSONException when either key is missing.
					info.getInt("uid");
					info.getString("username");
				    
					mgItem = new mgItemData();
					
					
					// Each relation must have uid, relation, name, relationdesc and unshownum. A
					// missing key ends parsing with the list holding only the entries before it.
					JSONArray relations = info.getJSONArray("relation");
					for (int i = 0; i < relations.length(); i++) {
						JSONObject relationObject = relations.getJSONObject(i);
					
						int mUid = relationObject.getInt("uid");
						int mrelation = relationObject.getInt("relation");
						String mUname = relationObject.getString("name");
						String relationdesc = relationObject.getString("relationdesc");
						String unshownum = relationObject.getString("unshownum");
						mgItem = new mgItemData();
						mgItem.mName = mUname;
						mgItem.unshownum = unshownum;
						mgItem.relationdesc = relationdesc;
						mgItem.mId = String.valueOf(mUid);
						mgItem.mTypeCode = mrelation;
						mdataList.add(mgItem);
					}	
				
					int n = mdataList.size();
		       
					// The first role becomes the current role, replacing any earlier choice in the
					// preferences.
					if(n>=1){
						Log.i("lc", "ondata重新取的ruid:"+mdataList.get(0).mId);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("ruid", mdataList.get(0).mId);
						editor.putString("myruid", mdataList.get(0).mId);
						editor.putString("rname", mdataList.get(0).mName);
						editor.putInt("roletype", mdataList.get(0).mTypeCode);
						editor.commit();
					}
					
					
					
					// Grid width grows with the role count: for 3 roles at density 2.0 it is 3 *
					// (70 + 4) * 2 = 444 px, with one column per role.
					int width = 70;
					DisplayMetrics dm = new DisplayMetrics();  
					try {
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					} catch (Exception e) {
						e.printStackTrace();
					}  
					float density  = dm.density;  
					int gridviewWidth = (int) (n * (width+4) * density);
					int itemWidth = (int) (width * density);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					mRoleList.setLayoutParams(params);
				
					mRoleList.setNumColumns(n);
					
					// With no roles, the role keys are reset on the shared editor and the child
					// tab is told there is no role (type -1).
					if(mdataList.size() ==0){
					    editor.putString("ruid", "");
						editor.putString("rname", "");
						editor.putInt("roletype", -1);
						mSchoolChildFragment.setChangeType(-1, null);
					}
					// A new adapter is built over the same list on each reply.
					mAdapeter = new RoleAdapeter(getActivity(), mdataList);
					mRoleList.setAdapter(mAdapeter);
					mRoleList.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							
						}
						
					});
			
					mAdapeter.notifyDataSetChanged();
					
					mRoleList.invalidate();
					
				}else{
					editor.putString("ruid", "");
					editor.putString("rname", "");
					editor.putInt("roletype", -1);
					
					mSchoolChildFragment.setChangeType(-1, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Requests role status for the given id; the reply reaches onDataReady like any other reply.
	 */
	public void getroleType(int ruid){
		
		JSONObject checkparaInfo = null;
		try {
			checkparaInfo = new JSONObject();
			checkparaInfo.put("uid", ruid);
		} catch (JSONException e) {
				e.printStackTrace();
		}
			
		ECOnlineData checkdataTask = new ECOnlineData(Constant.getrolestatus);
	    checkdataTask.setOnlineDataReadyListener(this);
	    String[] taskParams={checkparaInfo.toString()};
		checkdataTask.execute(taskParams);
	}
	
	
	/**
	 * typeCode is unused. Parses the cached reply like onDataReady but skips relationdesc and also
	 * sets the column width; for 2 roles at density 3.0, each column is 70 * 3 = 210 px.
	 */
	private void getCache(int typeCode) {
		
		String result = DBOPAdapter.getInstance(getActivity()).getROLE(mId);
		
		JSONObject cached;
		try {
			cached = new JSONObject(result);
			try {
				
				if (mdataList != null && cached != null) {
					mdataList.clear();
					
					String jsonStr = cached.getString("data");
					
					JSONObject info = new JSONObject(jsonStr);
				
					info.getInt("uid");
					info.getString("username");
				    
					mgItem = new mgItemData();
					
					
					JSONArray relations = info.getJSONArray("relation");
					for (int i = 0; i < relations.length(); i++) {
						JSONObject relationObject = relations.getJSONObject(i);
					
						int mUid = relationObject.getInt("uid");
						int mrelation = relationObject.getInt("relation");
						String unshownum = relationObject.getString("unshownum");
						String mUname = relationObject.getString("name");
						mgItem = new mgItemData();
						mgItem.unshownum = unshownum;
						mgItem.mName = mUname;
						mgItem.mId = String.valueOf(mUid);
						mgItem.mTypeCode = mrelation;
						mdataList.add(mgItem);
					}	
				
					int n = mdataList.size();
					
					if(n>=1){
						Log.i("lc", "getcache重新取的ruid:"+mdataList.get(0).mId);
						editor.putString("ruid", mdataList.get(0).mId);
						editor.putString("myruid", mdataList.get(0).mId);
						editor.putString("rname", mdataList.get(0).mName);
						editor.putInt("roletype", mdataList.get(0).mTypeCode);
						editor.commit();
					}
					
					int width = 70;
					DisplayMetrics dm = new DisplayMetrics();  
					try {
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					} catch (Exception e) {
						e.printStackTrace();
					}  
					float density  = dm.density;  
					int gridviewWidth = (int) (n * (width+4) * density);
					int itemWidth = (int) (width * density);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					mRoleList.setLayoutParams(params);
					mRoleList.setColumnWidth(itemWidth);
					mRoleList.setNumColumns(n);
					
					mAdapeter = new RoleAdapeter(getActivity(), mdataList);
					mRoleList.setAdapter(mAdapeter);
					mRoleList.setOnItemClickListener(new  AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							
						}
						
					});
			
					mAdapeter.notifyDataSetChanged();
					
					mRoleList.invalidate();
					
				}else{
					// Leaves without touching the grid.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	

	/**
	 * Search opens Pb2Activity with type 0 and the user id as "ruid". The add button saves the
	 * role list and opens the role selection dialog.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.homeschool_search:
			SharedPreferences mSp = getActivity().getSharedPreferences("muguo", getActivity().MODE_PRIVATE);
			String rname = mSp.getString("rname", "");
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putInt("ruid",Integer.parseInt(mId));
			bundle.putString("title1", rname);
			bundle.putInt("title2_id", R.string.search);
			impContext.startActivity(Pb2Activity.class, bundle);
			break;
		
		case R.id.homeschool_add_button:
			
			// Each role is added as ",name_type", so two roles A (type 1) and B (type 2) give
			// ",A_1,B_2" with a leading comma.
			String roStr ="";
			for(int i=0;i<mdataList.size();i++){
				roStr += "," + mdataList.get(i).mName+"_"+ mdataList.get(i).mTypeCode;
			}
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("roStr", roStr);
			editor.commit();
			
			Bundle bundleRole = new Bundle();
			bundleRole.putInt("titleid", R.string.dialog_title_msg);
			bundleRole.putInt("dialogType", 2);			
			impContext.startActivity(RoleSelecteDialog.class, bundleRole);
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * Posts the stored name and pwd preferences together with the device token as a UTF-8 JSON
	 * body; the callbacks ignore the reply and any failure.
	 */
	public  void addDID(String did){
		
	
		HttpUtils http = new HttpUtils();
		RequestParams params = new  RequestParams();
		JSONObject checkparaInfo = null;
		
		
		try {
			checkparaInfo = new JSONObject();
            checkparaInfo.put("username", mySharedPreferences.getString("name", ""));
            checkparaInfo.put("password",mySharedPreferences.getString("pwd", ""));
            checkparaInfo.put("deviceToken",did);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			HttpEntity entity = new StringEntity(checkparaInfo.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		 String TLoginUri = "https://www.app.example/index.php/Api/Member/login.html";
		 
		 
        
			http.send(HttpRequest.HttpMethod.POST, TLoginUri,
					params, new RequestCallBack<String>() {
						

				@Override
				public void onStart() {
					super.onStart();
					
					
					

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					
					
				}
				@Override
				public void onFailure(HttpException exception, String message) {
					
				}
			});
		
		
	
	}
	
	/**
	 * Unregisters the receiver that onCreateView registered.
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		getActivity().unregisterReceiver(cr);
		
	}
	
	
	
	
	/**
	 * Returns false when there is no active network, otherwise whether the active network is
	 * connected or connecting.
	 */
	public boolean NetWorkStatus(Activity activity){
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		if(cwjManager.getActiveNetworkInfo()!=null){
	           netSataus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
	    }			
	    return netSataus;
	}

	
	/**
	 * Holds a reference to the fragment's list rather than a copy, so refilling mdataList changes
	 * what the grid shows once it is notified.
	 */
	class RoleAdapeter extends BaseAdapter{
		
		List<mgItemData> role = null;
	    LayoutInflater mInflater;
	    Context mContext;
		public RoleAdapeter(Context context,List<mgItemData> mdataList){
			this.role = mdataList;
			mContext = context;
			// Inflates from the application context, not from the context passed in.
			mInflater = LayoutInflater.from(CrashApplication.getApplication());
		}
		@Override
		public int getCount() {
			return role.size();
		}
	
		@Override
		public Object getItem(int position) {
			return role.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	

		
			
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			 ViewHolder holder;
			 
		      if(convertView==null)
		      {  
		           convertView = mInflater.inflate(R.layout.fragment_homeschool_role_item, null);
		           holder=new ViewHolder();
		           holder.mRadiButton=(RadioButton)convertView.findViewById(R.id.homeschool_item_radio);
		           holder.poit=(ImageView)convertView.findViewById(R.id.imagepoit);
		           convertView.setTag(holder);
		      }else
		      {
		    	  holder = (ViewHolder)convertView.getTag();
		      }
			 holder.mRadiButton.setText(role.get(position).mName);
				
			 holder.mRadiButton.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// A tap makes this role current in memory and in the preferences before
						// notifying the tab that is showing.
						mruid = role.get(position).mId;
						mSelectedIndex = position;

				        editor.putString("rname", role.get(position).mName);	
				        editor.putString("ruid", role.get(position).mId);
				        editor.putString("myruid", role.get(position).mId);
						editor.putInt("roletype", role.get(position).mTypeCode);
						editor.commit();
						
						Intent intent ;
						// Only the tab named by hometype is told about the new role; the program
						// tab also gets a "com.query.program" broadcast with which = 100 and the
						// role id.
						switch (hometype) {
						case 1:
							mSchoolChildFragment.setChangeType(role.get(position).mTypeCode, mruid);
							
							break;
				        case 2:
				        	mProgramFragment.setChangeType(role.get(position).mTypeCode, mruid);
				        	//发送广播查询课程
				        	intent = new Intent();
							intent.putExtra("which", 100);
				        	intent.putExtra("ruid", mruid);
				        	intent.setAction("com.query.program");
				    		getActivity().sendBroadcast(intent);
				    		
				    		
				    		
							break;
				        case 3:
				        	mClassFragment.setChangeType(role.get(position).mTypeCode, mruid);
				        	
							break;
				        default:
							break;
						}
					
						// Redraws the grid so getView moves the highlight to the new
						// mSelectedIndex.
						mAdapeter.notifyDataSetChanged();//判断选择器状态	
					}
			  });

				// Each bind of the selected item writes its role to the preferences again, so any
				// redraw makes the stored role match the highlighted one.
				if (position == mSelectedIndex)
				{
					holder.mRadiButton.setTextColor(getResources().getColor(R.color.white));
					editor.putInt("mSelectedIndex", mSelectedIndex);
					editor.putString("ruid", role.get(position).mId);
					editor.putString("rname", role.get(position).mName);
					editor.putInt("roletype", role.get(position).mTypeCode);
					editor.commit();
					
					
					// Reads back the role just committed and passes it to the child tab once, then
					// clears the flag.
					if(rolechang){
						rolechang = false;
						String mruid = mySharedPreferences.getString("ruid","");
						int roletype = mySharedPreferences.getInt("roletype", 0);
						mSchoolChildFragment.setChangeType(roletype, mruid);
					}
					holder.mRadiButton.setChecked(true);
					
				}
				else
				{
					 holder.mRadiButton.setTextColor(getResources().getColor(R.color.black));
					 holder.mRadiButton.setChecked(false);
				}
				
			    // A dot is shown for any unshownum other than the string "0".
			    if(!role.get(position).unshownum.equals("0")){
				   holder.poit.setVisibility(View.VISIBLE);
			    }else{
				   holder.poit.setVisibility(View.GONE);
			    }
			
			    
			 
			return convertView;
		}
		
	}
	
	
	 /**
	  * Caches the radio button and dot image of one recycled grid item.
	  */
	 class ViewHolder
	 {
		 RadioButton mRadiButton;
		 ImageView poit;
	 }

	 
	/**
	 * On "com.role.changes", marks the role as changed and fetches the user info again; the new
	 * reply refills the grid, and the next bind of the selected item pushes the stored role.
	 */
	class ChanageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("com.role.changes")){
				rolechang = true;
				getMyInfo();
			}
			
		}
		
	}
}
