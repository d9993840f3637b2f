/*
 * Shows one vote and its options and lets some users delete it. initViews reads msgid from the
 * hosting activity's intent and optional teacher info from the arguments, then loadVoteDetail
 * fetches the vote off the UI thread and showVote fills the views on it. Each option row is a
 * JSONObject from the vote's filenames array, merged by index with the count and proportion from
 * voteinfo. The menu's delete goes through a confirmation dialog; deleteMessage calls the API off
 * the UI thread and deleteResult finishes the activity on success. Any non-null onDataReady result
 * fetches the vote again.
 */
package com.pelrador.ui.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.lidroid.xutils.BitmapUtils;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.api.VoteApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.TecherInfo;
import com.pelrador.client.model.Vote;
import com.pelrador.client.model.VoteDetailResponse;
import com.pelrador.client.model.VoteItem;
import com.pelrador.ec.CrashApplication;
import com.pelrador.listener.HttpBitMap;
import com.pelrador.manager.UserManger;
import com.pelrador.model.MessageEvent;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.VoteAdapter;
import com.pelrador.ui.adapter.VoteAdaptermore;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.PopupSpanner;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_vote)
public class VoteFragment extends BaseFragment implements VoteAdapter.IClick, ECOnlineData.OnlineDataReadyListener {

    /**
     * Argument key for a serialized TecherInfo; when present, its id is one of the uids that may
     * see the delete menu.
     */
    public static final String MESSAGE_DETAIL_TEACHER = "VoteFragment.MESSAGE_DETAIL_TEACHER";

    private HttpBitMap mHttpBitMap;
    @ViewById(R.id.vote_text1)
    TextView mvote_text1;
    @ViewById(R.id.vote_text2)
    TextView mvote_text2;
    @ViewById(R.id.vote_text3)
    TextView mvote_text3;
    @ViewById(R.id.vote_text4)
    TextView mvote_text4;
    @ViewById(R.id.vote_img)
    ImageView mvote_img;
    @ViewById(R.id.vote_xlist)
    ListView mvote_xlist;
    private ArrayList<String> mArrayList = new ArrayList<String>();


    /**
     * Set by showVote; deleteMessage reads its id, so deleting relies on a vote having loaded
     * first.
     */
    Vote vote;
    SharedPreferences sharedPreferences;
    int msgid;
    BitmapUtils bitmapUtils;

    TecherInfo techerInfo;
    private String ruid;
    private VoteAdapter mVoteAdapter;
    private VoteAdaptermore mVoteAdaptermore;
    VoteApi voteApi = new VoteApi();

    /**
     * Shared by every instance and passed unchanged as the second argument of both adapters.
     */
    private static int message = 1; //标识参数

    @ViewById
    ImageView opsImageView;

    @AfterViews
    void initViews() {
        mHttpBitMap = new HttpBitMap(mActivity);
        sharedPreferences = getActivity().getSharedPreferences("muguo", 0);
        ruid = currentProfile.uid;
        // msgid comes from the activity's intent extras, not the fragment arguments; a missing key
        // gives 0 from Bundle.getInt.
        msgid = getActivity().getIntent().getExtras().getInt("msgid");
        // Without the argument, techerInfo stays null and showVote compares against tid "0".
        if (!StringUtil.isEmpty(getArguments().getString(MESSAGE_DETAIL_TEACHER, "")))
            techerInfo = CrashApplication.JSON.deserialize(getArguments().getString(MESSAGE_DETAIL_TEACHER), TecherInfo.class);
        bitmapUtils = new BitmapUtils(CrashApplication.getApplication());
        loadVoteDetail();
    }


    @Click(R.id.opsImageView)
    public void onOpsClick(View v)
    {
        ArrayList<String> strs = new ArrayList<>();
        strs.add("删除");
        final PopupSpanner popupSpanner = new PopupSpanner(getActivity(), strs, v);
        popupSpanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Confirming dismisses the dialog and deletes the loaded vote; the popup is closed
                // as soon as the dialog is shown.
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle("温馨提醒")
                        .setMessage("确定要删除投票吗?")
                        .setNegativeButton(
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        deleteMessage(vote);
                                    }
                                }).setPositiveButton(
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        }).show();
                popupSpanner.dismiss();
            }
        });

        popupSpanner.show();
    }


    @Background
    void deleteMessage(Vote bean) {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setMid(bean.getId());
        commonParameter.setUid(Integer.parseInt(UserManger.getInstance().getCurrentProfile().uid));
        MessageApi messageApi = new MessageApi();
        try {
            // On ApiException the trace is printed and deleteResult is never called, so no toast
            // appears.
            CommonResponse response = messageApi.deleteMessageById(commonParameter);
            deleteResult(bean, response);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. The server message is shown for any code. On 200 the activity is
     * finished if still attached, and a MessageEvent(0) is posted on the default EventBus for its
     * subscribers.
     */
    @UiThread
    void deleteResult(Vote bean, CommonResponse commonResponse) {
        if (commonResponse.getCode() == 200) {
            if(getActivity()!=null){
                getActivity().finish();
            }
            EventBus.getDefault().post(new MessageEvent(0));
        }
        Toast.makeText(getContext(), commonResponse.getMsg(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClickBtn(int type) {
    }

    /**
     * Sends msgid as a string id with the user's uid. Code 200 hands the whole response to
     * showVote on the UI thread; another code shows the server message, and an ApiException is
     * only printed.
     */
    @Background
    void loadVoteDetail() {

        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setId(msgid + "");
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));

        try {
            VoteDetailResponse voteDetailResponse = voteApi.showInfo(commonParameter);
            if (voteDetailResponse.getCode() == 200)
                showVote(voteDetailResponse);
            else
                showToast(voteDetailResponse.getMsg());


        } catch (ApiException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reused across loads; showVote clears it before rebuilding the rows, and the new adapter
     * receives this same list.
     */
    private ArrayList<JSONObject> mArrayListObject = new ArrayList<>();

    @UiThread
    void showVote(VoteDetailResponse voteDetailResponse) {
        vote = voteDetailResponse.getData();

        // A vote with empty inputtime and empty username is taken as deleted: a toast is shown and
        // the activity finished. This check needs the activity to be attached.
        if(StringUtil.isEmpty(vote.getInputtime()) && StringUtil.isEmpty(vote.getUsername()) && getActivity()!=null)
        {
            showToast("投票已被删除");
            getActivity().finish();

        }else {

            String tid = "0";
            if (techerInfo != null)
                tid = techerInfo.getId();

            // The delete menu is shown when the profile's relation is "1", when the user created
            // the vote, or when the user's uid equals the teacher id (tid stays "0" without
            // teacher info).
            if (UserManger.getInstance().getCurrentProfile().relation.equals("1")|| currentProfile.uid.equals(vote.getUid()) ||
                    currentProfile.uid.equals(tid)) {
                opsImageView.setVisibility(View.VISIBLE);

            } else {
                opsImageView.setVisibility(View.INVISIBLE);
            }


            //头像
            ImageUtils.loadAvatar(getContext(), vote.getHead(), mvote_img);
            //投票名字
            mvote_text1.setText(vote.getUsername());
            //时间
            //时间戳转换
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // inputtime holds seconds and format takes milliseconds, so it is multiplied by 1000;
            // "60" becomes 60000 ms.
            String time = sdf.format(Long.parseLong(vote.getInputtime()) * 1000);
            mvote_text2.setText(time);
            //投票内容
            mvote_text3.setText(vote.getContent());
            int optiontype = Integer.parseInt(vote.getOptiontype());
            int isexpire = vote.getIsexpire();//是否过期
            int isvote = vote.getIsvote();   // 是否已经投票
            mArrayListObject.clear();

            try {
                JSONArray jsonArray = new JSONArray(vote.getFilenames());

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // voteinfo is matched to rows by index only. With three filenames entries and
                    // two voteinfo items, the third row gets no num or proportion.
                    if(voteDetailResponse.getVoteinfo()!=null&&i<voteDetailResponse.getVoteinfo().size())
                    {

                        VoteItem voteItem = voteDetailResponse.getVoteinfo().get(i);
                        jsonObject.put("num", voteItem.getNum());
                        jsonObject.put("proportion", voteItem.getProportion());
                    }
                    mArrayListObject.add(jsonObject);
                }

            } catch (JSONException e) {
                // A malformed filenames array stops the loop; rows added before the error are
                // kept.
                e.printStackTrace();
            }

            // Option type 1 uses VoteAdaptermore and any other type uses VoteAdapter. Both receive
            // the same arguments, and an expired vote (isexpire 1) is passed with isvote forced to
            // 1 in either branch.
            if (optiontype == 1) {

                if (isexpire == 1) {
                    isvote = 1;
                }
                Log.i("zhang", "optiontype == 1");
                mVoteAdaptermore = new VoteAdaptermore(mActivity, message, this, msgid, isvote, mArrayListObject, isexpire);
                mVoteAdaptermore.setmArrayList((ArrayList<String>) vote.getOption());
                mvote_xlist.setAdapter(mVoteAdaptermore);
            } else {

                if (isexpire == 1) {
                    isvote = 1;
                }
                Log.i("zhang", "optiontype == 000");
                mVoteAdapter = new VoteAdapter(mActivity, message, this, msgid, isvote, mArrayListObject, isexpire);
                mVoteAdapter.setmArrayList((ArrayList<String>) vote.getOption());
                mvote_xlist.setAdapter(mVoteAdapter);
            }
        }

    }

    /**
     * typeCode and the result's content are ignored; any non-null result starts a new fetch of the
     * vote.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {

        if (result != null) {

            loadVoteDetail();


        }

    }


}
