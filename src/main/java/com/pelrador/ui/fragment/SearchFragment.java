/*
 * Keyword search that sends one request for page 1 with up to 1000 results and shows them in a
 * plain ListView. onCreateView injects the views with xUtils and copies the user's uid into ruid.
 * The search button calls getuilData, which shows the wait dialog and starts an ECOnlineData task
 * whose reply arrives in onDataReady. onDataReady rebuilds mArrayList and sets a new SearchAdapter
 * on the list. onAction reads the tapped row from that same list by position.
 */
package com.pelrador.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.SearchAdapter;
import com.pelrador.widget.listview.XListView;

import java.util.ArrayList;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyword search screen. Results come back through onDataReady, and tapping a result opens that
 * message.
 */
public class SearchFragment extends BaseFragment implements XListView.IXListViewListener, SearchAdapter.IClick, ECOnlineData.OnlineDataReadyListener {


    private SearchAdapter mSearchAdapter;
    /**
     * Rows of the latest reply, in server order; onAction indexes it by the tapped position, so it
     * must match the rows the adapter shows.
     */
    private ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
    SharedPreferences sharedPreferences;
    private String ruid;

    @ViewInject(R.id.search_btn)
    private ImageButton msearch_btn;

    @ViewInject(R.id.search_xlist)
    private ListView msearch_xlist;
    @ViewInject(R.id.search_edit)
    private EditText msearch_edit;

    /**
     * The uid argument is not stored; the fragment gets an empty arguments bundle and takes the
     * uid from currentProfile in onCreateView.
     */
    public static SearchFragment newInstance(int uid) {
        SearchFragment mFragment = new SearchFragment();
        Bundle mBundle = new Bundle();
        //和Bundle关联
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();//用来接收盘fragment时传递过来的数据
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);

        ViewUtils.inject(this, view); //注入view和事件
        // 获取个人信息
        sharedPreferences = getActivity().getSharedPreferences("muguo", 0);
        // Read once when the view is built; getuilData sends nothing while it is empty.
        ruid=currentProfile.uid;
        return view;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }


    @OnClick({R.id.search_btn})
    public void onAction(View view) {
        switch (view.getId()) {
            // 搜索事件
            case R.id.search_btn:
                getuilData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAction(View v, int position) {
        String rname = currentProfile.name;
        Bundle mBundle = new Bundle();
        // The result at this position: a vote (catid 0) opens the vote screen, any other message
        // its detail, as the rows of SearchAdapter do.
        boolean vote = "0".equals(mArrayList.get(position).optString("catid"));
        mBundle.putString("title1", rname);
        mBundle.putString("title2", vote ? "投票信息" : "信息详情");
        mBundle.putInt("type", vote ? 9 : 2);
        mBundle.putInt("msgid", mArrayList.get(position).optInt("id"));
        mBundle.putString(DetailsFragment.MESSAGE_DETAIL_ID, mArrayList.get(position).optString("id"));
        impContext.startActivity(Pb2Activity.class,
                mBundle);

    }

    /**
     * The list is cleared and the dialog dismissed before the result is checked, so a null result
     * leaves mArrayList empty and no new adapter is set.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode,
                            JSONObject result) {
        mArrayList.clear();
        dismissmWaitDialog();
        if (result != null) {
            try {
                String relationSt = result.getString("data");
                // The "data" value is read as text and wrapped as {"data":...}, then parsed again
                // to get an array. For example, [{"id":3}] gives one row. A value that is not an
                // array throws JSONException, which is printed, and no adapter is set.
                String jsonstr = "{\"data\":" + relationSt + "}";
                JSONObject jsonob = new JSONObject(jsonstr);
                JSONArray results = jsonob.getJSONArray("data");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject relationObject = results.getJSONObject(i);
                    mArrayList.add(relationObject);
                }
                // 初始化SearchAdapter
                mSearchAdapter = new SearchAdapter(mActivity, mArrayList, this);
                mSearchAdapter.setmArrayList(mArrayList);
                msearch_xlist.setAdapter(mSearchAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For ruid "8" and keyword "math", the body is {"ruid":8,"p":1,"num":1000,"keyword":"math"};
     * an empty keyword is still sent. The catch covers only JSONException, so a
     * NumberFormatException from a non-numeric ruid propagates.
     */
    public void getuilData() {
        JSONObject checkparaInfo = null;
        if (!ruid.equals("")) {
            try {
                showWaitDialog();
                checkparaInfo = new JSONObject();
                checkparaInfo.put("ruid", Integer.parseInt(ruid));
                checkparaInfo.put("p", 1);
                checkparaInfo.put("num", 1000);
                checkparaInfo.put("keyword", msearch_edit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ECOnlineData checkdataTask = new ECOnlineData(Constant.search);
            checkdataTask.setOnlineDataReadyListener(this);
            checkdataTask.execute(checkparaInfo.toString());
        }
    }
}
