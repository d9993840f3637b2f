/*
 * Shows a school group's page: a header with logo, background, name and area, above three tabs in
 * a ViewPager. initViews reads the group from the arguments, builds the three tab fragments, and
 * wires the ScrollableLayout so the header collapses and the tabs stay pinned. The layout asks the
 * pager adapter whether the current tab can still scroll before moving itself. The menu button
 * toggles a panel whose unfollow item confirms in a dialog, posts uid and sid to
 * Constant.unattention, shows the server's msg and finishes the activity.
 */
package com.pelrador.ui.fragment.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelrador.client.model.Group;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.fragment.SchoolJBXXFragment;
import com.pelrador.ui.fragment.SchoolKCAPFragment;
import com.pelrador.util.ImageUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

@EFragment(R.layout.fragment_school_detail)
public class SchoolDetailFragment extends BaseFragment {

    @ViewById
    RelativeLayout header;
    @ViewById
    RelativeLayout menuItemLayout;
    @ViewById
    ScrollableLayout scrollableLayout;
    @ViewById
    SmartTabLayout tabs;
    @ViewById
    ViewPager viewPager;

    @ViewById
    TextView nameTextView;
    @ViewById
    TextView areaTextView;
    @ViewById
    RoundedImageView logoImageView;
    @ViewById
    ImageView bgImageView;

    HomePagerAdapter adapter;

    /**
     * Deserialized in initViews and later read for the sid when unfollowing.
     */
    private Group group;
    /**
     * Its order matches mTextviewArray and the switch in canScrollVertically: group detail,
     * SchoolKCAPFragment, SchoolJBXXFragment.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * Tab title string ids, indexed by page position in getPageTitle.
     */
    Integer[] mTextviewArray = {R.string.school_new,
            R.string.school_kcap,
            R.string.school_jbxx};

    public Boolean showMenu() {
        return true;
    }

    @AfterViews
    void initViews() {
        // The arguments must carry the group as JSON under "GroupDetailFragment.GROUP".
        group = CrashApplication.JSON.deserialize(getArguments().getString("GroupDetailFragment.GROUP"), Group.class);

        ImageUtils.loadAvatar(getContext(), group.getGhead(), logoImageView);
        ImageUtils.load(getContext(), group.getBg(), bgImageView, 320, 240);
        nameTextView.setText(group.getSchoolname());
        areaTextView.setText(group.getArea());

        // Dragging the tab strip scrolls the whole layout.
        scrollableLayout.setDraggableView(tabs);
        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
                final float tabsTranslationY;
                // Until the header is scrolled out the tabs stay put; past maxY they move down by
                // the overshoot, e.g. maxY 400 and y 450 give 50, which keeps them pinned at the
                // top.
                if (y < maxY) {
                    tabsTranslationY = 0F;
                } else {
                    tabsTranslationY = y - maxY;
                }
                tabs.setTranslationY(tabsTranslationY);
                // The header moves at half the scroll distance for a parallax effect; integer
                // division makes y 201 give 100.
                header.setTranslationY(y / 2);
            }
        });
        GroupDetailFragment groupDetailFragment = GroupDetailFragment_.builder().build();
        // The first tab gets this fragment's whole argument bundle, including the group JSON.
        groupDetailFragment.setArguments(getArguments());

        fragments.add(groupDetailFragment);

        // One bundle carrying only the sid is shared by the other two tabs.
        Bundle bundle = new Bundle();
        bundle.putString("sid", group.getSid());

        SchoolKCAPFragment schoolKCAPFragment = SchoolKCAPFragment.newInstance();
        schoolKCAPFragment.setArguments(bundle);

        fragments.add(schoolKCAPFragment);

        SchoolJBXXFragment schoolJBXXFragment = SchoolJBXXFragment.newInstance();
        schoolJBXXFragment.setArguments(bundle);
        fragments.add(schoolJBXXFragment);

        viewPager.setAdapter(adapter = new HomePagerAdapter(getFragmentManager()));
        tabs.setViewPager(viewPager);

        // Consulted by ScrollableLayout before it scrolls, so the current tab's own content
        // scrolls first.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return adapter.canScrollVertically(viewPager.getCurrentItem(), direction);
            }
        });
    }

    @Click(R.id.menuItemImageView)
    public void onRightMenuClick() {
        // Each click flips the panel between gone and visible.
        if (menuItemLayout.getVisibility() == View.GONE) {
            menuItemLayout.setVisibility(View.VISIBLE);
        } else {
            menuItemLayout.setVisibility(View.GONE);
        }
    }

    @Click(R.id.cancelmenuItemLayout)
    public void cancelFollow(View v){
        // The panel is hidden before the confirmation dialog appears.
        menuItemLayout.setVisibility(View.GONE);
        AlertDialog levelDialog = new AlertDialog.Builder(getActivity()).setTitle("取消关注").setMessage("是否确认取消关注？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        JSONObject checkparaInfo = null;
                        try {
                            checkparaInfo = new JSONObject();
                            checkparaInfo.put("uid", Integer.parseInt(currentProfile.uid));
                            String sid = group.getSid();
                            checkparaInfo.put("sid", sid);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // The request body is the JSON object built above, with uid as a number
                        // and sid as a string.
                        ECOnlineData checkdataTask = new ECOnlineData(Constant.unattention);
                        checkdataTask.setOnlineDataReadyListener(new ECOnlineData.OnlineDataReadyListener() {
                            public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject data) {
                                try {
                                    // The response can arrive after the fragment has left its
                                    // activity, so the toast and finish happen only while
                                    // getActivity is non-null.
                                    if(getActivity()!=null) {
                                        Toast.makeText(getActivity(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                                        // Closing the activity leaves the page of the group that
                                        // was just unfollowed.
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
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choosing the other button only closes the dialog; nothing is sent.
                        dialog.cancel();
                    }
                }).show();
    }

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
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager hands back the fragment it restored, not the one made
            // in initViews, so the list keeps the one actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 to 2, matching the three title ids.
            return getResources().getString(mTextviewArray[position]);
        }

        public boolean canScrollVertically(int position, int direction) {
            // Goes through getItem, so it returns the instance held in the fragments list, the
            // one the pager shows.
            Fragment fragment = getItem(position);
            boolean result = false;
            // The casts rely on the fragments order built in initViews; a reordered list would
            // throw ClassCastException here.
            switch (position) {
                case 0:
                    result = ((GroupDetailFragment) fragment).canScrollVertically(direction);
                    break;
                case 1:
                    result = ((SchoolKCAPFragment) fragment).canScrollVertically(direction);
                    break;
                case 2:
                    // The third tab always reports that it cannot scroll, so the outer layout
                    // handles all vertical scrolling there.
                    result = false;
                    break;
            }
            return result;
        }
    }


}
