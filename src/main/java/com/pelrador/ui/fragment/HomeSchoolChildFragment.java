/*
 * Shows the current profile's groups and message threads in a list, where each row carries the
 * group's latest message, a relative time, an unread count and a tappable reminder icon. When the
 * views are bound, the list starts from the response cached under the profile's uid. On each
 * onResume a fresh list is fetched in the background, cached under the same key and handed to
 * refreshUI on the UI thread. GroupAdapter reads the outer groups field on every call, so
 * replacing that reference and notifying is how new data reaches the screen. Tapping the reminder
 * icon turns reminders on at the server and hides the icon, and tapping a row opens a detail
 * screen chosen by the group's type.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.MessagesListResponse;
import com.pelrador.client.model.UpdateRemindParameter;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.CacheManger;
import com.pelrador.ui.activity.common.FragmentActivity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.AttentionAdapter;
import com.pelrador.ui.fragment.group.GroupDetailFragment_;
import com.pelrador.ui.fragment.group.SchoolDetailFragment_;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;
import com.pelrador.util.TimeAgo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_homeschool_child)
public class HomeSchoolChildFragment extends BaseFragment implements
        AttentionAdapter.Iattention, AdapterView.OnItemClickListener {
    @ViewById(R.id.homeschool_child_listview)
    ListView mListView;
    GroupAdapter groupAdapter;
    MessageApi messageApi = new MessageApi();
    /**
     * Backing list for GroupAdapter; it is only ever replaced whole, from the cache in initViews
     * or by refreshUI, and stays empty until one of those supplies data.
     */
    List<Group> groups = new ArrayList<>();

    @AfterViews
    void initViews() {
        mListView.setOnItemClickListener(this);
        groupAdapter = new GroupAdapter(getContext());

        // A TypeToken subclass keeps the generic type at runtime so the cache can rebuild a
        // MessagesListResponse; the key must match the one loadData writes, the same prefix plus
        // the uid, or the cached list is never found.
        Type returnType = new TypeToken<MessagesListResponse>() {
        }.getType();
        MessagesListResponse response = CacheManger.getInstance().get(
                "MessagesListResponse-uid-" + currentProfile.uid, returnType);
        // With no cached entry groups stays the empty list, so the screen is blank until loadData
        // returns.
        if (response != null)
            groups = response.getData();
        // The adapter reads groups on demand, so creating it before groups was replaced above does
        // no harm.
        mListView.setAdapter(groupAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back to this screen reloads unread counts and
        // reminder states.
        loadData();
    }

    /**
     * Runs off the UI thread. groups is replaced in refreshUI, on the UI thread, where the list is
     * told at once.
     */
    @Background
    void loadData() {
        String ruid = currentProfile.uid;
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setUid(Integer.valueOf(ruid));
        // Page 1 with a size of 10000 asks for the whole list in one call; no later page is
        // requested.
        commonParameter.setP(1);
        commonParameter.setNum(10000);
        try {
            MessagesListResponse messagesListResponse = messageApi
                    .getMessagesAndAttentionsList(commonParameter);
            if (messagesListResponse.getCode() == 200) {
                // Only a 200 response is cached, so a failed call leaves the last good list both
                // in the cache and on screen.
                CacheManger.getInstance().cache(
                        "MessagesListResponse-uid-" + ruid,
                        messagesListResponse);
                refreshUI(messagesListResponse.getData());
            } else {
                showToast(messagesListResponse.getMsg());
            }
        } catch (Exception e) {
            // Failures from the call or its parsing are only logged; refreshUI is not reached and
            // the list keeps what it showed.
            e.printStackTrace();
        }
    }

    @Background
    void addRemind(Group group, final ImageView imageView) {
        UpdateRemindParameter updateRemindParameter = new UpdateRemindParameter();
        updateRemindParameter.setUid(Integer.valueOf(currentProfile.uid));
        // The id sent is the gid, or the sid when gid is empty; for example gid "" and sid "15"
        // send 15.
        updateRemindParameter.setGid(Integer.parseInt((StringUtil.isEmpty(group
                .getGid()) ? group.getSid() : group.getGid())));
        updateRemindParameter.setIsremind(1);
        try {
            CommonResponse response = messageApi.setRemind(updateRemindParameter);
            if (response.getCode() == 200) {
                // The flag on the shared Group object is updated too, so a later getView for this
                // row keeps the icon hidden without a reload.
                group.setIsremind("1");
                // The view change goes through post because this method runs on a background
                // thread and views may only be touched on the UI thread.
                imageView.post(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setVisibility(View.GONE);
                    }
                });

            } else {
                showToast(response.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void refreshUI(List<Group> data) {
        groups = data;
        // getCount and getView read the new reference at once, so notifying is enough and no new
        // adapter is needed.
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttention(int position) {
        // Only shows a fixed toast; nothing is sent to the server and the list is not changed.
        impContext.ShowmToast("取消关注");

    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView mStauts;
        ImageView mIcon;
        TextView mTitle;
        TextView mContent;
        TextView mTime;
        TextView TextView_icon;
    }

    class GroupAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;
        BitmapUtils bitmapUtils;

        public GroupAdapter(Context context) {
            mContext = context;
            bitmapUtils = new BitmapUtils(CrashApplication.getApplication());
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Group getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id is not tied to a group across reloads that change
            // the order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder stored as the tag; otherwise the holder comes back from the tag.
            if (convertView == null) {
                mInflater = LayoutInflater
                        .from(CrashApplication.getApplication());
                convertView = mInflater.inflate(
                        R.layout.fragment_homeschoolchild_item, null);
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView
                        .findViewById(R.id.homeschool_icon);
                holder.mTitle = (TextView) convertView
                        .findViewById(R.id.homeschool_title1);
                holder.mContent = (TextView) convertView
                        .findViewById(R.id.homeschool_content);
                holder.mTime = (TextView) convertView
                        .findViewById(R.id.homeschool_time);
                holder.mStauts = (ImageView) convertView
                        .findViewById(R.id.homeschool_open_img);
                holder.TextView_icon = (TextView) convertView
                        .findViewById(R.id.TextView_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A final copy of the holder for the click listener below, which runs later and must
            // hide this row's icon.
            final ViewHolder rowHolder = holder;
            final Group group = getItem(position);
            // Type "7" rows get the highlight colours and all others get the default colours; both
            // branches are needed because a recycled row may still carry the other row's colours.
            if ("7".equals(group.getGtype())) {
                holder.mTitle.setTextColor(getResources().getColor(
                        R.color.bg_comfirm));
                holder.mContent.setTextColor(getResources().getColor(
                        R.color.bg_comfirm));
            } else {
                holder.mTitle.setTextColor(getResources().getColor(
                        R.color.black));
                holder.mContent.setTextColor(getResources().getColor(
                        R.color.text_color3));
            }
            // A new listener is set on every bind so a recycled row acts on its current group, not
            // on the one it showed before.
            holder.mStauts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addRemind(group, rowHolder.mStauts);
                }
            });
            ImageUtils.loadAvatar(getActivity(), group.getGhead(), holder.mIcon);
            // The reminder icon shows while reminders are off, meaning null or "0", and hides for
            // any other value.
            if (group.getIsremind() == null
                    || group.getIsremind().equals("0")) {
                holder.mStauts.setVisibility(View.VISIBLE);
            } else {
                holder.mStauts.setVisibility(View.GONE);
            }
            // Type "7" titles show only the group name; other types append "-" and the school name
            // when one is set, so gname "A" and schoolname "B" give "A-B".
            if (group.getGtype().equals("7")) {
                holder.mTitle.setText(group.getGname());
            } else {
                if(StringUtil.isEmpty(group.getSchoolname())){
                    holder.mTitle.setText(group.getGname());
                }else{
                    holder.mTitle.setText(group.getGname()+"-"+ group.getSchoolname());
                }
             
            }
            holder.mContent.setText(group.getMessge() == null ? "" : group
                    .getMessge());
            // The time shows only when a message time exists and the message text is non-empty;
            // the stored value is in seconds and is scaled to milliseconds, so "120" becomes
            // 120000 before TimeAgo formats it.
            if (group.getMessgetime() == null
                    || group.getMessgetime().isEmpty()) {
                holder.mTime.setVisibility(View.GONE);
            } else {
                if (!holder.mContent.getText().toString().equals("")) {
                    holder.mTime.setText(new TimeAgo(getContext())
                            .timeAgo((Long.parseLong(group.getMessgetime()) * 1000)));
                    holder.mTime.setVisibility(View.VISIBLE);
                } else {
                    holder.mTime.setVisibility(View.GONE);
                }
            }
            // One fixed group name gets a bundled drawable, set after the avatar load call for
            // that row.
            if (group.getGname().equals("木果助手")) {
                holder.mIcon.setImageResource(R.drawable.default_mygorwth);
            }
            // The unread badge hides at zero and otherwise shows the count as text, so 3 shows
            // "3".
            if (group.getUnshownum() == 0) {
            	holder.TextView_icon.setVisibility(View.GONE);
            } else {
            	holder.TextView_icon.setVisibility(View.VISIBLE);
            	holder.TextView_icon.setText(group.getUnshownum() + "");
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The screen opened depends on the group type: "7" opens the school detail fragment and
        // any other type the group detail fragment; both receive the group name as subtitle and
        // the whole Group serialized as JSON under the same key.
        Group group = groupAdapter.getItem(position);
        Intent intent = new Intent(getContext(), FragmentActivity.class);
        if (group.getGtype().equals("7")) {
            intent.putExtra("FragmentActivity.FRAGMENT_NAME",
                    SchoolDetailFragment_.class.getName());
        } else {
            intent.putExtra("FragmentActivity.FRAGMENT_NAME",
                    GroupDetailFragment_.class.getName());
        }
        intent.putExtra("FragmentActivity.PAGE_SUBTITLE", group.getGname());
        intent.putExtra("GroupDetailFragment.GROUP",
                CrashApplication.JSON.serialize(group));
        getActivity().startActivity(intent);
    }

    // 判断网络连接是否已开
    public boolean NetWorkStatus(Activity activity) {
        // Returns false when there is no active network, and otherwise whether that network is
        // connected or connecting.
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if (cwjManager.getActiveNetworkInfo() != null) {
            netSataus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return netSataus;
    }

    /**
     * Both fields are set only through setChangeType, and mruid is read back through getmruid.
     */
    private int roleType;
    private String mruid;

    /**
     * Returns the generated subclass built by its builder, which performs the annotated wiring.
     */
    public static HomeSchoolChildFragment newInstance(String uid) {
        return HomeSchoolChildFragment_.builder().build();
    }

    public String getmruid() {
        return mruid;
    }

    /**
     * Only stores the values; nothing here reloads the list.
     */
    public void setChangeType(int roleType, String ruid) {
        this.roleType = roleType;
        this.mruid = ruid;
    }
}
