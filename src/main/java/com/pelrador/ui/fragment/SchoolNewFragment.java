/*
 * Shows a paged message list for one group. initViews reads the group from the arguments, binds
 * the messages list to the adapter and asks for page 1 through reloadData. The two @Background
 * loaders post their list changes and the stopLoadMore call to the list view, so views are only
 * touched on the UI thread. currentPage is written by the loaders and read by onLoadMore to pick
 * the next page. A "com.change" broadcast whose "which" extra is 17 reloads page 1; the receiver
 * is registered in initViews and unregistered in onDestroy.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.MessageListResponse;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.MsgManagerAdapter;
import com.pelrador.ui.adapter.SchoolNewsAdapter;
import com.pelrador.widget.listview.NoScrollGridView;
import com.pelrador.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing messages for one group, opened with a serialized Group under the argument key
 * "SchoolTabFragment.GROUP". A gtype of "7" selects the school-wide message feed and any other
 * gtype selects the per-group feed. Later pages are appended to messages; page 1 replaces them.
 */
@EFragment(R.layout.fragment_schoolnew)
//教学安排，校园生活
public class SchoolNewFragment extends BaseFragment implements
        MsgManagerAdapter.IClick, AdapterView.OnItemClickListener, View.OnClickListener, ECOnlineData.OnlineDataReadyListener,
        XListView.IXListViewListener {

    /**
     * Injected by AndroidAnnotations; initViews hands it the messages list and a feed flag, 0 when
     * gtype is "7" and 1 otherwise.
     */
    @Bean
    SchoolNewsAdapter  adapter;
    int n = 1;
    /**
     * The page that loaded last (1 at the start). Load-more asks for the page after it.
     */
    int currentPage = 1;
    @ViewById(R.id.gl_gridview)
    NoScrollGridView gl_gridview;
    @ViewById(R.id.schoolnew_xlist)
    XListView mschoolnew_xlist;
    /**
     * Created and registered in initViews; onDestroy unregisters this same instance.
     */
    ChanageReceiver cr;
    /**
     * Created in initViews; only getSchoolData shows it.
     */
    ProgressDialog pgd;
    /**
     * 插入到adapter供显示的数据
     */
    List<Message> messages = new ArrayList<>();
    /**
     * Read only by getSchoolData; the two Api loaders send a literal 20 per page.
     */
    int pagesize = 20;

    private MessageApi messageApi = new MessageApi();
    /**
     * Set once in initViews from the arguments. Both loaders, reloadData, onLoadMore and
     * onClickIMG read its gtype, gid or sid, so none of them may run before initViews.
     */
    private Group group;

    @AfterViews
    void initViews() {
        pgd = new ProgressDialog(getActivity());
        n = 1;
        group = CrashApplication.JSON.deserialize(getArguments().getString("SchoolTabFragment.GROUP"), Group.class);
        mschoolnew_xlist.setPullLoadEnable(true);
        // Only load-more is enabled, so onRefresh stays empty and a reload comes only from the
        // broadcast.
        mschoolnew_xlist.setPullRefreshEnable(false);//不能刷新
        mschoolnew_xlist.setXListViewListener(this);
        // Stays hidden until the first successful page is posted by a loader.
        mschoolnew_xlist.setVisibility(View.GONE);
        // The adapter keeps this list instance, so the loaders change messages in place and call
        // notifyDataSetChanged instead of setting a new adapter.
        adapter.setList(messages, group.getGtype().equals("7") ? 0 : 1);
        mschoolnew_xlist.setAdapter(adapter);
        mschoolnew_xlist.setOnItemClickListener(this);
        cr = new ChanageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.change");
        // Registered on the activity, so onDestroy has to unregister from the same activity.
        getActivity().registerReceiver(cr, filter);
        reloadData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs off the UI thread. It sends the page as p, 20 per page, the parsed uid and the group's
     * gid. The uid is parsed before the try block, so a parse failure there is neither logged nor
     * followed by stopLoadMore.
     */
    @Background
    void loadGroupData(int page) {

        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setP(page);
        commonParameter.setNum(20);
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));
        commonParameter.setGid(group.getGid());
        try {

            final MessageListResponse messageListResponse = messageApi.messageListByGroup(commonParameter);
            // Only code 200 moves currentPage forward. Another code shows the server message and
            // keeps currentPage. For example, with currentPage 2, a failed request for page 3
            // leaves it at 2, and the next load-more asks for page 3 again.
            if (messageListResponse.getCode() == 200) {
                currentPage = page;
                // A successful response with null data still counts as the page loaded and
                // refreshes the list.
                final List<Message> data = messageListResponse.getData();
                // The messages and the views are changed on the UI thread, so they are posted to
                // the list instead of being made here. Page 1 replaces the messages.
                mschoolnew_xlist.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page == 1) {
                            messages.clear();
                        }
                        if (data != null) {
                            messages.addAll(data);
                        }
                        mschoolnew_xlist.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                showToast(messageListResponse.getMsg());
            }
        } catch (Exception e) {
            // Network or parsing errors are only logged; messages and currentPage stay as they
            // were.
            Log.e("ddd",e.getMessage());
        }
        finally {
            // The finally block posts stopLoadMore whether the call succeeded, returned another
            // code or threw, so the list's load-more state is ended.
            mschoolnew_xlist.post(new Runnable() {
                @Override
                public void run() {
                    mschoolnew_xlist.stopLoadMore();
                }
            });
        }

    }

    /**
     * Always requests page 1 from the endpoint that matches the group type; it replaces the
     * messages once it arrives.
     */
    void reloadData() {


        if(group.getGtype().equals("7"))
        {
            loadSchoolData(1);
        }else {

            loadGroupData(1);
        }

    }


    /**
     * Works like loadGroupData, step for step, but asks the school feed and sends the group's sid
     * in place of its gid.
     */
    @Background
    void loadSchoolData(int page)
    {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setP(page);
        commonParameter.setNum(20);
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));
        commonParameter.setSid(group.getSid());
        try {

            final MessageListResponse messageListResponse = messageApi.messageListBySchool(commonParameter);
            if (messageListResponse.getCode() == 200) {
                currentPage = page;
                final List<Message> data = messageListResponse.getData();
                mschoolnew_xlist.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page == 1) {
                            messages.clear();
                        }
                        if (data != null) {
                            messages.addAll(data);
                        }
                        mschoolnew_xlist.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                showToast(messageListResponse.getMsg());
            }
        } catch (Exception e) {
            Log.e("ddd",e.getMessage());
        }
        finally {
            mschoolnew_xlist.post(new Runnable() {
                @Override
                public void run() {
                    mschoolnew_xlist.stopLoadMore();
                }
            });
        }
    }

    /**
     * Opens Pb2Activity on its publish screen (type 7) with teacher and publish-message titles.
     */
    @Override
    public void onClick(View view) {
        Bundle bundlesendmsg = new Bundle();
        bundlesendmsg.putInt("type", 7);
        bundlesendmsg.putString("title1", "教师");
        bundlesendmsg.putString("title2", "发布消息");
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * The tapped position is not used. The bundle carries the user's name, the detail title, type
     * 4 and the same feed flag that initViews gives the adapter.
     */
    @Override
    public void onClickIMG(int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", 4);
        String rname = currentProfile.name;
        bundle.putString("title1", rname);
        bundle.putString("title2", "信息详情");


        bundle.putInt("message", group.getGtype().equals("7") ? 0 : 1);
        impContext.startActivity(Pb2Activity.class, bundle);
    }

    /**
     * Receives the reply to getSchoolData's request; the result is not parsed, and only the
     * load-more state is ended.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {
        mschoolnew_xlist.stopLoadMore();
    }

    //得到学校发布信息的内容
    public void getSchoolData(int yee) {
        // Sends nothing when sid is empty. When sid is set but uid is empty, it shows the dialog
        // and sends no request. With sid "12", uid "5" and yee 2, the body is
        // {"uid":5,"sid":12,"p":2,"num":20}.
        JSONObject checkparaInfo = null;
        String sid = group.getSid();
        String uid = currentUser.uid;

        if (!sid.equals("")) {
            if (pgd != null) {
                pgd.setMessage("请稍后...");
                pgd.show();

            }
            if (!uid.equals("")) {
                try {
                    checkparaInfo = new JSONObject();
                    checkparaInfo.put("uid", Integer.parseInt(uid));
                    checkparaInfo.put("sid", Integer.parseInt(sid));
                    checkparaInfo.put("p", yee);
                    checkparaInfo.put("num", pagesize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("sun", "checkparaInfo.toString()==" + checkparaInfo
                        .toString());
                // The task posts the JSON body to Constant.messagelist and reports back through
                // onDataReady on this fragment.
                ECOnlineData checkdataTask = new ECOnlineData(Constant.messagelist);
                checkdataTask.setOnlineDataReadyListener(this);
                checkdataTask.execute(checkparaInfo.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(cr);
    }

    class ChanageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.change")) {

                // Any other "which" value, including a missing extra (-1), is ignored.
                if (17 == intent.getIntExtra("which", -1)) { //接收17指令重新发送数据请求
                    reloadData();
                }

            }
        }
    }

    /**
     * Returns curType for every tzname, since none of the branches changes it.
     */
    public int gettype(String tzname, int curType) {

        if (tzname.equals("调查投票")) {
        }
        if (tzname.equals("重要通知")) {
        }
        if (tzname.equals("教学安排")) {
        }
        if (tzname.equals("学校生活")) {
        }
        if (tzname.equals("活动通知")) {
        }
        return curType;
    }

    // 查看网络是否可用
    public boolean NetWorkStatus(Activity activity) {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if (cwjManager.getActiveNetworkInfo() != null) {
            netSataus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return netSataus;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

        // Chooses the same endpoint as reloadData, with the page after the last one loaded.
        if(group.getGtype().equals("7"))
        {
            loadSchoolData(currentPage+1);
        }else {

            loadGroupData(currentPage+1);
        }
    }
}
