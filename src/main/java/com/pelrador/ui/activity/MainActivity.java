/*
 * Runs the app's main screen: a tab pager of three pages, a sideways grid of the user's profiles
 * (roles) that picks the current one, and a bottom menu that slides to show that grid. On creation
 * it sends an update check, posts the push registration id to the server and asks for runtime
 * permissions. On resume and on each new intent it calls getMyInfo, whose reply replaces the
 * stored profile list and calls refreshRoles. refreshRoles keeps currentProfile pointing at a
 * listed profile, and roleChanged rebuilds the pager pages for it. Selection is shared through
 * mSelectedIndex, currentProfile, UserManger's current profile and static lists on
 * SchoolGroupFragment, which each role change or publish action resets.
 */
package com.pelrador.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.pelrador.client.ApiCallback;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.MemberApi;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.EditUserInfoParameter;
import com.pelrador.client.model.EditUserPicResponse;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.ec.ExitAppUtils;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.net.ECOnlineData;
import com.pelrador.net.mgItemData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.fragment.HomeSchoolChildFragment_;
import com.pelrador.ui.fragment.HomeSchoolProgramFragment;
import com.pelrador.ui.fragment.SchoolGroupFragment;
import com.pelrador.ui.fragment.home.ContactsFragment_;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.ScreenParse;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.listview.GrapeGridview;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import im.years.imagepicker.ImagePickerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmetActivity implements ECOnlineData.OnlineDataReadyListener {

    /**
     * Intent extra naming the pager page to open; onCreate and onNewIntent read it into
     * currentPage, with 0 as the default.
     */
    public static final String CURRENT_PAGE = "MainActivity.CURRENT_PAGE";

    /**
     * Grid position of the highlighted role. RoleAdapeter colours this position, and refreshRoles
     * scrolls the grid to it after a rebuild.
     */
    private int mSelectedIndex = 0;

    private GrapeGridview mRoleList;
    private RelativeLayout mRoleListLayout;
    private LinearLayout mBottomMenu;
    private Button mAddRoleButton;
    private ImageView mHeaderImageView;
    private TextView mPublishInfoTextView, mPublishVoteTextView;
    private View mBackgroundView;
    private ViewPager mViewPager;
    private SharedPreferences.Editor editor;
    /**
     * Uid of the logged-in user as a string; getMyInfo and onSearchClick run Integer.parseInt on
     * it, so it must hold a plain integer.
     */
    private String mId;
    private String mMainId;
    private String mruid;

    /**
     * Page index that initView and roleChanged apply to the pager; nothing in this class changes
     * it when the user swipes.
     */
    private int currentPage = 0;

    /**
     * Reuses this instance for a new launch. It takes the requested page, reloads the user and
     * clears the role, then refetches the profile list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            currentPage = intent.getIntExtra(CURRENT_PAGE, 0);
        }

        currentUser = UserManger.getInstance().getCurrentUser();
        mId = UserManger.getInstance().getCurrentUser().uid;

        // With currentProfile null, refreshRoles (run from getMyInfo's reply) finds no match and
        // falls back to the first profile, which also rebuilds the pages on currentPage.
        currentProfile = null;
        ImageUtils.loadAvatar(this, currentUser.head, mHeaderImageView);
        getMyInfo();
    }

    /**
     * Adapter for the role grid; it is attached in initView's posted runnable, not at once.
     */
    private RoleAdapeter mAdapeter;

    private SmartTabLayout mSmartTabLayout;
    private ImagePickerManager mImagePickerManager;
    private static final int TAKE_PICTURE = 0;
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int CUT_PHOTO_REQUEST_CODE = 2;

    /**
     * Pages backing HomePagerAdapter; it holds either none or three fragments, in the same order
     * as the titles in mTextviewArray.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**
     * Tab title resources, looked up by page position in getPageTitle, so each position in
     * fragments needs an entry here.
     */
    Integer[] mTextviewArray = {
            R.string.homeschool_home_school,
            R.string.homeschool_day_program,
            R.string.homeschool_contacts
    };

    /**
     * The setup order matters: the user id and pages are set before initView attaches the adapter,
     * and the image picker exists before any activity result can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabhost);
        ExitAppUtils.getInstance().addActivity(this);

        if (getIntent() != null) {
            currentPage = getIntent().getIntExtra(CURRENT_PAGE, 0);
        }

        mId = UserManger.getInstance().getCurrentUser().uid;


        // Pages are built here only if a role is already set; otherwise the pager starts empty and
        // roleChanged fills it once refreshRoles picks a profile.
        if (currentProfile != null) {
            fragments.add(HomeSchoolChildFragment_.builder().build());
            fragments.add(HomeSchoolProgramFragment.newInstance());
            fragments.add(ContactsFragment_.builder().build());
        }
        initView();

        // Sends the update check; the reply comes back through this activity's onDataReady.
        checkVersion();

        // Done on every creation, so the server gets the current registration id after each
        // launch.
        updateDeviceToken();

        // onChangeHeaderClick and onActivityResult both use this picker, so it must be created
        // before either can run.
        mImagePickerManager = new ImagePickerManager(this);
        // Asks for storage, location, microphone, camera and phone permissions in one request; a
        // denial only shows a toast from permissionlistener.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("如果你拒绝了这些权限, 将导致程序不能正常运行。\n 请打开这些权限 [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
                .check();
    }

    /**
     * Finds the views, binds the pager and tab strip, and shows the avatar. It defers the role
     * grid setup, needs currentUser set, and reads the fragments list through the adapter.
     */
    private void initView() {
        mgItemData mgItem = new mgItemData();
        mgItem.mId = currentUser.uid;
        mgItem.mName = currentUser.realname;
        mSmartTabLayout = (SmartTabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        // The adapter reads fragments when it is attached, so the starting page only exists if
        // onCreate already filled the list.
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(currentPage);
        mSmartTabLayout.setViewPager(mViewPager);

        mRoleList = (GrapeGridview) findViewById(R.id.homeshcool_role_listview);
        mBottomMenu = (LinearLayout) findViewById(R.id.bottomLayout);
        mRoleListLayout = (RelativeLayout) findViewById(R.id.roleListLayout);
        mAddRoleButton = (Button) findViewById(R.id.homeschool_add_button);
        mHeaderImageView = (ImageView) findViewById(R.id.headerImageView);
        // Shows the user's own avatar first; the role's picture replaces it only when that role
        // has a non-empty head value.
        ImageUtils.loadAvatar(this, currentUser.head, mHeaderImageView);
        if (currentProfile != null && !StringUtil.isEmpty(currentProfile.head)) {
            ImageUtils.loadAvatar(this, currentProfile.head, mHeaderImageView);
        }

        mPublishInfoTextView = (TextView) findViewById(R.id.publishInfoTextView);
        mPublishVoteTextView = (TextView) findViewById(R.id.publishVoteTextView);

        mAdapeter = new RoleAdapeter(this);

        // Defer until the layout has been measured so the role list width is known
        mRoleListLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mRoleList.setAdapter(mAdapeter);
                refreshRoles();
            }
        }, 0);
        // Tapping the backdrop toggles the menu, the same as the menu switch button.
        mBackgroundView = findViewById(R.id.backgroundView);
        mBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuSwitchClick(v);
            }
        });
    }

    /**
     * Matches currentProfile against UserManger's profile list by uid and then sizes the role
     * grid. The matched list object replaces currentProfile, so later changes go to the freshly
     * loaded profile.
     */
    protected void refreshRoles() {
        ArrayList<Profile> profiles = UserManger.getInstance().getProfiles();
        int i = 0;
        boolean findCurrentProfile = false;
        for (Profile p : profiles) {
            // With no current role the loop stops at once and the fallback below runs.
            if (currentProfile == null) {
                break;
            }
            if (!p.uid.equals(currentProfile.uid)) {
                i++;
            } else {
                mSelectedIndex = i;
                findCurrentProfile = true;
                currentProfile = p;
                if (!StringUtil.isEmpty(currentProfile.head)) {
                    ImageUtils.loadAvatar(this, currentProfile.head, mHeaderImageView);
                }
                break;
            }
        }
        // Fallback when the role is missing or gone: take the first profile, or keep the current
        // value if the list is empty. Then publish it, reset the highlight and rebuild the pages.
        // For example, with profiles [A, B] and a stale uid, A becomes current at index 0.
        if (!findCurrentProfile) {
            if (profiles.size() > 0) {
                currentProfile = profiles.get(0);
            }
            UserManger.getInstance().setCurrentProfile(currentProfile);
            mSelectedIndex = 0;
            roleChanged();
        }

        int size = profiles.size();
        // The scroll arrows are made visible only when more than two profiles exist, the point
        // where the grid is wider than the layout.
        if (size > 2) {
            findViewById(R.id.leftArrIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.rightArrIcon).setVisibility(View.VISIBLE);
        }
        // Each column is the full layout width for one profile and half of it for two or more, and
        // the grid is size times that. For example, a 720px layout with 3 profiles gives 360px
        // columns and a 1080px grid; zero profiles gives width 0.
        int length = mRoleListLayout.getWidth();

        if (size >= 2) {
            length = length / 2;
        }
        int gridviewWidth = size * (length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        mRoleList.setLayoutParams(params);
        mRoleList.setNumColumns(size);
        mAdapeter.notifyDataSetChanged();
        // Posted so the selection is set after the grid has been laid out with its new width and
        // column count.
        mRoleList.post(new Runnable() {

            @Override
            public void run() {
                mRoleList.setSelection(mSelectedIndex);
            }
        });
    }

    /**
     * Removes this activity from ExitAppUtils, pairing with the addActivity call in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
    }

    /**
     * Calls the push and analytics SDKs' resume hooks (paired with onPause), then refetches the
     * user info. The refetch is skipped only when onActivityResult has just cleared updateHeader.
     * The first resume after onCreate also fetches.
     */
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        if (updateHeader) {
            getMyInfo();
        }
        // The flag is set back at once, so only the one resume right after an activity result
        // skips the refetch.
        updateHeader = true;
    }

    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Saves the profile names and relations, then opens RoleSelecteDialog with dialog type 2 and a
     * title resource.
     */
    public void onRoleManageClick(View v) {
        String roStr = "";

        // Each entry is written as a comma, then name_relation, so two profiles give ",A_x,B_y",
        // with a leading comma. No profiles give an empty string under "roStr".
        for (int i = 0; i < UserManger.getInstance().getProfiles().size(); i++) {
            roStr = roStr + "," + UserManger.getInstance().getProfiles().get(i).name + "_" + UserManger.getInstance().getProfiles().get(i).relation;
        }
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("roStr", roStr);
        editor.commit();
        Bundle bundleRole = new Bundle();
        bundleRole.putInt("titleid", R.string.dialog_title_msg);
        bundleRole.putInt("dialogType", 2);
        impContext.startActivity(RoleSelecteDialog.class, bundleRole);

    }

    /**
     * Toggles between the role-grid state and the backdrop state. On HONEYCOMB_MR2 and later it
     * animates the menu's translation over 400ms; on older versions it sets the bottom margin.
     */
    public void onMenuSwitchClick(View v) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomMenu.getLayoutParams();
        boolean useAnimation = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            useAnimation = true;
        }
        // When the grid is showing, the grid and add button are hidden and the backdrop is shown.
        // The menu goes to translation -150dp, or margin 0 on the older path.
        if (mRoleListLayout.getVisibility() == View.VISIBLE) {
            mAddRoleButton.setVisibility(View.GONE);
            mRoleListLayout.setVisibility(View.GONE);
            mBackgroundView.setVisibility(View.VISIBLE);
            if (useAnimation) {
                mBottomMenu.animate().translationY(-ScreenParse.dip2px(this, 150)).setDuration(400).start();
            } else {
                layoutParams.bottomMargin = 0;
            }
        } else {
            // When the grid is hidden, the grid and add button are shown and the backdrop hidden.
            // The menu goes to translation 0, or margin -150dp on the older path.
            mAddRoleButton.setVisibility(View.VISIBLE);
            mRoleListLayout.setVisibility(View.VISIBLE);
            mBackgroundView.setVisibility(View.GONE);
            if (useAnimation) {
                mBottomMenu.animate().translationY(0).setDuration(400).start();
            } else {
                layoutParams.bottomMargin = -ScreenParse.dip2px(this, 150);
            }
        }
        // Only the older path changed layoutParams, so only it needs them applied again.
        if (!useAnimation) {
            mBottomMenu.setLayoutParams(layoutParams);
        }
    }

    /**
     * Needs a current role, else it shows a toast and returns. It opens Pb2Activity with type 0,
     * the user's numeric id as ruid and the role name as title.
     */
    @SuppressWarnings("unused")
    public void onSearchClick(View v) {
        if (currentProfile == null) {
            Toast.makeText(this, "请点击<角色管理>创建角色", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putInt("ruid", Integer.parseInt(mId));
        bundle.putString("title1", currentProfile.name);
        bundle.putInt("title2_id", R.string.search);
        impContext.startActivity(Pb2Activity.class, bundle);

    }

    /**
     * Like the other menu actions, it needs a role and clears SchoolGroupFragment's static lists
     * first. It then opens Pb2Activity with type 15 and a title taken from resources.
     */
    @SuppressWarnings("unused")
    public void onSettingsClick(View v) {
        if (currentProfile == null) {
            Toast.makeText(this, "请点击<角色管理>创建角色", Toast.LENGTH_SHORT).show();
            return;
        }
        SchoolGroupFragment.sList = new ArrayList<>();
        SchoolGroupFragment.sListId = new ArrayList<>();
        Bundle bundlesendmsg = new Bundle();
        bundlesendmsg.putInt("type", 15);
        bundlesendmsg.putString("title1", currentProfile.name);
        bundlesendmsg.putString("title2", getResources().getString(R.string.main_tabhost_four));
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    /**
     * Same pattern, with type 13; the type value tells Pb2Activity which screen to show.
     */
    @SuppressWarnings("unused")
    public void onPublishInfoClick(View v) {
        if (currentProfile == null) {
            Toast.makeText(this, "请点击<角色管理>创建角色", Toast.LENGTH_SHORT).show();
            return;
        }
        SchoolGroupFragment.sList = new ArrayList<>();
        SchoolGroupFragment.sListId = new ArrayList<>();
        Bundle bundlesendmsg = new Bundle();
        bundlesendmsg.putInt("type", 13);
        bundlesendmsg.putString("title1", currentProfile.name);
        bundlesendmsg.putString("title2", "发布一般信息");
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    /**
     * Same pattern, with type 14.
     */
    @SuppressWarnings("unused")
    public void onPublishVoteClick(View v) {
        if (currentProfile == null) {
            Toast.makeText(this, "请点击<角色管理>创建角色", Toast.LENGTH_SHORT).show();
            return;
        }
        SchoolGroupFragment.sList = new ArrayList<>();
        SchoolGroupFragment.sListId = new ArrayList<>();
        Bundle bundlesendmsg = new Bundle();
        bundlesendmsg.putInt("type", 14);
        bundlesendmsg.putString("title1", currentProfile.name);
        bundlesendmsg.putString("title2", "发布调查投票");
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    /**
     * Same pattern, with type 5, plus the AddProgramFragment.SHOW_SCALE flag set to true.
     */
    @SuppressWarnings("unused")
    public void onPublishScheduleClick(View v) {
        if (currentProfile == null) {
            Toast.makeText(this, "请点击<角色管理>创建角色", Toast.LENGTH_SHORT).show();
            return;
        }
        SchoolGroupFragment.sList = new ArrayList<>();
        SchoolGroupFragment.sListId = new ArrayList<>();
        Bundle mBundle = new Bundle();
        mBundle.putInt("type", 5);
        mBundle.putString("title1", currentProfile.name);
        mBundle.putString("title2", "发布日程提醒");
        mBundle.putBoolean("AddProgramFragment.SHOW_SCALE", true);
        impContext.startActivity(Pb2Activity.class, mBundle);
    }

    /**
     * Starts image picking. The result comes through onActivityResult, which forwards it to the
     * picker, and the chosen thumbnail's path is then uploaded.
     */
    public void onChangeHeaderClick(View v) {
        mImagePickerManager.pickImage(new ImagePickerManager.ImagePickerListener() {
            @Override
            public void onImageChosen(ChosenImage chosenImage) {
                updateUserPic(chosenImage.getFileThumbnail());
            }

            @Override
            public void onError(String s) {
                Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private MemberApi memberApi = new MemberApi();
    /**
     * When false, the next onResume skips getMyInfo; onActivityResult clears it and onResume sets
     * it back.
     */
    boolean updateHeader = true;

    /**
     * Uploads a new avatar for the current role. The role is captured first, so the returned head
     * goes to the role that was current when the upload started, even if the user switches.
     */
    public void updateUserPic(final String file) {
        final Profile profile = currentProfile;
        try {
            memberApi.editUserPicAsync(new File(file), currentProfile.uid, new ApiCallback<EditUserPicResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {

                }

                @Override
                public void onSuccess(final EditUserPicResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Only code 200 counts as success; any other code shows the server's msg. Both
                    // branches move to the UI thread before touching views.
                    if (result.getCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the local file at once, stores the server's head value on
                                // the captured profile, then refetches the profile list.
                                ImageUtils.loadAvatar(getApplicationContext(), file, mHeaderImageView);
                                profile.head = result.getHead();
                                getMyInfo();

                                // This already runs on the UI thread, so runOnUiThread runs the
                                // toast at once rather than queuing it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "头像修改成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the pager for the current role. The static group lists are cleared, and the old
     * fragments are removed in one transaction. Without that removal, FragmentPagerAdapter would
     * find the cached fragments by their position tags and never ask getItem for the new ones.
     */
    public void roleChanged() {
        SchoolGroupFragment.sList = new ArrayList<>();
        SchoolGroupFragment.sListId = new ArrayList<>();
        if (fragments.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : fragments) {
                ft.remove(f);
            }
            ft.commit();
        }

        fragments.clear();
        // With no role the list stays empty and the pager shows no pages; otherwise three fresh
        // pages are made and the role's avatar is shown if it has one.
        if (currentProfile != null) {
            fragments.add(HomeSchoolChildFragment_.builder().build());
            fragments.add(HomeSchoolProgramFragment.newInstance());
            fragments.add(ContactsFragment_.builder().build());
            if (!StringUtil.isEmpty(currentProfile.head)) {
                ImageUtils.loadAvatar(this, currentProfile.head, mHeaderImageView);
            }
        }
        // A new adapter and a rebind of the tab strip make both pick up the new list; then the
        // saved page is selected again.
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        mSmartTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(currentPage);
    }

    // Registers this device's push registration id with the server
    public void updateDeviceToken() {
        MemberApi memberApi = new MemberApi();
        EditUserInfoParameter editUserInfoParameter = new EditUserInfoParameter();
        editUserInfoParameter.setUid(currentUser.uid);
        // The registration id the push SDK holds for this install, sent with the user's uid; the
        // server reply is not used.
        String deviceToken = JPushInterface.getRegistrationID(this);
        editUserInfoParameter.setDeviceToken(deviceToken);
        try {
            memberApi.editUserInfoAsync(editUserInfoParameter, new ApiCallback<CommonResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {

                }

                @Override
                public void onSuccess(CommonResponse result, int statusCode, Map<String, List<String>> responseHeaders) {

                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

                }
            });
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves pages from the shared fragments list. Its count follows that list, and titles come
     * from mTextviewArray at the same position.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(mTextviewArray[position]);
        }
    }

    /**
     * Reads UserManger's profile list on every call, so after setProfiles plus
     * notifyDataSetChanged the grid shows the new list. Its inflater uses the application context.
     */
    class RoleAdapeter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;

        public RoleAdapeter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(CrashApplication.getApplication());
        }

        public int getCount() {
            return UserManger.getInstance().getProfiles().size();
        }

        public Object getItem(int position) {
            return UserManger.getInstance().getProfiles().get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through ViewHolder. Each bind sets the name, a click handler, the highlight
         * and the unread dot.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_homeschool_role_item, null);
                holder = new ViewHolder();
                holder.roleTextView = (TextView) convertView.findViewById(R.id.homeschool_item_radio);
                holder.poit = (ImageView) convertView.findViewById(R.id.imagepoit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Profile profile = (Profile) getItem(position);
            holder.roleTextView.setText(profile.name);
            // Selecting a role records its uid and index and stores it in UserManger and
            // currentProfile. It then rebuilds the pages and redraws the grid so the highlight
            // moves.
            holder.roleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mruid = profile.uid;
                    mSelectedIndex = position;
                    UserManger.getInstance().setCurrentProfile(profile);
                    currentProfile = profile;
                    roleChanged();
                    mAdapeter.notifyDataSetChanged();
                }
            });
            // The selected cell gets white text and selected state; the others get black and
            // unselected, so reused cells never keep an old highlight.
            if (position == mSelectedIndex) {
                holder.roleTextView.setTextColor(getResources().getColor(R.color.white));
                holder.roleTextView.setSelected(true);
            } else {
                holder.roleTextView.setTextColor(getResources().getColor(R.color.black));
                holder.roleTextView.setSelected(false);
            }
            // The dot shows only when the profile's unshownum is above zero.
            if (profile.unshownum > 0) {
                holder.poit.setVisibility(View.VISIBLE);
            } else {
                holder.poit.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a role cell's child views so getView does not look them up again on reuse.
     */
    class ViewHolder {
        TextView roleTextView;
        ImageView poit;
    }

    /**
     * Result handler for the permission request in onCreate. Granting does nothing; a denial shows
     * a toast through the application context.
     */
    PermissionListener permissionlistener = new PermissionListener() {

        public void onPermissionGranted() {
        }

        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(CrashApplication.getApplication(), "为了程序能够正常运行，请打开此权限~", Toast.LENGTH_SHORT).show();
        }

    };

    //检测版本升级
    public void checkVersion() {
        JSONObject checkparaInfo = null;
        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("type", 1);
            String version = null;
            PackageManager manager = getPackageManager();
            try {
                final PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Log.i("sun", "mySharedPreferences.getStrin" + version);
            checkparaInfo.put("version", version);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ECOnlineData checkdataTask = new ECOnlineData(Constant.getversion);
        checkdataTask.setOnlineDataReadyListener(this);
        String[] params = {checkparaInfo.toString()};
        checkdataTask.execute(params);
    }

    /**
     * Returns the path of the external storage root when storage is mounted; intoDownloadManager
     * saves the apk under it.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();

    }

    /**
     * Fetches the user's info by numeric uid. The reply's data.relation array is parsed with Gson
     * into Profile objects, replaces UserManger's list and drives refreshRoles.
     */
    public void getMyInfo() {
        JSONObject checkparaInfo = null;

        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("uid", Integer.parseInt(mId));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ECOnlineData checkdataTask = new ECOnlineData(Constant.myinfo);
        checkdataTask.setOnlineDataReadyListener(new ECOnlineData.OnlineDataReadyListener() {
            @Override
            public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
                if (result != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = result.getJSONObject("data");
                        Gson gson = new Gson();
                        ArrayList<Profile> profiles = gson.fromJson(jsonObject.getString("relation"), new TypeToken<List<Profile>>() {
                        }.getType());
                        UserManger.getInstance().setProfiles(profiles);
                        // An empty list clears the role, so refreshRoles keeps it null, publishes
                        // null and rebuilds an empty pager.
                        if (profiles.size() == 0) {
                            currentProfile = null;
                        }
                        refreshRoles();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        String[] params = {checkparaInfo.toString()};
        checkdataTask.execute(params);
    }

    /**
     * Handles the version-check reply. Anything other than msg "success" is shown as a toast. The
     * data field is a JSON string that is parsed again.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
        if (result != null) {
            JSONObject versionInfo;
            try {
                String data = result.getString("data");
                versionInfo = new JSONObject(data);

                if (result.getString("msg").equals("success")) {
                    // force "1" shows a dialog that cannot be dismissed. Its only button starts
                    // the download and finishes this activity, so an outdated build cannot
                    // continue.
                    if (versionInfo.optString("force").equals("1")) {
                        new AlertDialogWrapper.Builder(this)
                                .setTitle("温馨提醒")
                                .setCancelable(false)
                                .setMessage("对不起，老版本已经不提供支持，请点击马上更新，可下拉通知栏查看下载进度")
                                .setNegativeButton("马上更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        intoDownloadManager(Uri.parse(versionInfo.optString("url")));
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .show();
                    } else {

                        // Otherwise the update is optional: yes starts the download from
                        // versionInfo's url, and no only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                .setTitle("版本检查")
                                .setMessage("有版本更新，是否更新？");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    String url = versionInfo.getString("url");
                                    intoDownloadManager(Uri.parse(url));
                                    dialog.cancel();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
                    }
                } else {
                    Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the new apk with the system DownloadManager. It goes to a fixed file under the
     * external storage root, with the apk MIME type, and the notification stays after completion.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    private void intoDownloadManager(Uri uri) {
        DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置下载的路径
        request.setDestinationUri(Uri.fromFile(new File(getSDPath() + "/muguo/", "mygrowth.apk")));
        // 设置描述
        request.setDescription("木果助手新版本下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置文件类型
        request.setMimeType("application/vnd.android.package-archive");
        // Lets the media scanner index the file and lists the download in the system downloads UI.
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // 启动下载
        long refernece = dManager.enqueue(request);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Keeps the download id under "plato" in this activity's shared preferences after the
        // request is queued.
        editor.putLong("plato", refernece).commit();
    }

    /**
     * Passes the result to the picker first, so its listener fires and the upload starts. It then
     * clears updateHeader so the resume that follows does not refetch the profiles.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mImagePickerManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        updateHeader = false;
    }
}
