/*
 * Shows a paged message feed for one group or school, with a header, a send bar and a drop-down
 * menu. initViews reads the Group from the arguments, sets isGroup from its gtype, builds the
 * header, footer and adapter, hides menu items by group type and user relation, and loads page 1.
 * loadData runs off the UI thread and calls either the group or the school list API. It then posts
 * back to the UI thread, which clears the shared messages list on page 1 or appends to it. A
 * filter change, a MessageEvent with messageId 0 and a successful send all reload page 1, while
 * footer clicks request currentPage + 1.
 */
package com.pelrador.ui.fragment.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.GroupApi;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.AddInfoParameter;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.EditGroupBgPicResponse;
import com.pelrador.client.model.EditUserPicResponse;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.MessageListResponse;
import com.pelrador.client.model.NewMessageListResponse;
import com.pelrador.client.model.NewMessageParameter;
import com.pelrador.client.model.UpdateRemindParameter;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.CacheManger;
import com.pelrador.model.MessageEvent;
import com.pelrador.model.MessageType;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.SchoolNewsAdapter;
import com.pelrador.ui.fragment.SchoolGroupFragment;
import com.pelrador.util.StringUtil;
import com.pelrador.view.GroupDetailHeader;
import com.pelrador.view.GroupDetailHeader_;
import com.pelrador.widget.listview.XListViewFooter;

import de.greenrobot.event.EventBus;

import im.years.imagepicker.ImagePickerManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EFragment(R.layout.fragment_group_detail)
public class GroupDetailFragment extends BaseFragment{


    /**
     * Argument key whose value is the Group serialized as JSON; initViews reads it, and the
     * member-management item passes the group on under the same key.
     */
    public static final String GROUP = "GroupDetailFragment.GROUP";

    @ViewById
    ListView listView;
    @Bean
    SchoolNewsAdapter adapter;

    @ViewById
    LinearLayout typeLayout;

    @ViewById
    RelativeLayout sendmessageLayout;
    @ViewById
    TextView typeTextView;
    @ViewById
    EditText msgEditText;
    @ViewById
    TextView sendTextView;

    /**
     * Built only when isGroup is true and stays null otherwise, so code that touches it must only
     * be reachable for groups.
     */
    GroupDetailHeader groupDetailHeader;

    @ViewById
    RelativeLayout menuItemLayout;

    @ViewById
    TextView noalarm;

    /**
     * Clicking it calls onLoadMore; loadData's finally block always returns it to the normal
     * state.
     */
    XListViewFooter listViewFooter;

    private MessageApi messageApi = new MessageApi();
    GroupApi groupApi = new GroupApi();

    /**
     * False only when gtype is "7"; it picks the school or the group API in loadData and gates the
     * header and onResume's fetch.
     */
    boolean isGroup;

    // selected filter category, 0 means all
    int messageType;

    /**
     * Read from the cache under "MESSAGE_TYPES"; it may be null or empty, which showTypes checks
     * before building a dialog.
     */
    List<MessageType> messageTypes;
    /**
     * Last page loaded successfully; loadData sets it only on a 200 response, so a failed page is
     * requested again on the next load-more.
     */
    int currentPage = 1;


    /**
     * Its pickImage listeners fire only if onActivityResult is forwarded to it.
     */
    private ImagePickerManager mImagePickerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life, not just while its views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header exists only for groups, and fetchNewMessages refreshes it, so schools skip
        // this call.
        if (isGroup) {
            fetchNewMessages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the picker can deliver the chosen image to the listener set in
        // onMenuItemClick.
        mImagePickerManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Boolean showMenu() {
        return true;
    }

    /**
     * Delegates to the list: a negative direction asks about scrolling up, a positive one about
     * scrolling down.
     */
    public boolean canScrollVertically(int direction) {
        return listView.canScrollVertically(direction);
    }

    /**
     * The "MainThread" suffix makes EventBus deliver on the UI thread; only events with messageId
     * 0 reload, and other ids are ignored.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.messageId == 0) {
            loadData(1);
        }
    }

    /**
     * Set in initViews; updateRemind later changes its isremind flag in place.
     */
    private Group group;

    @AfterViews
    void initViews() {
        mImagePickerManager = new ImagePickerManager(this);
        // The GROUP argument must be present, since every later step reads fields of this object.
        group = CrashApplication.JSON.deserialize(getArguments().getString(GROUP), Group.class);
        isGroup = !group.getGtype().equals("7");

        adapter.setTecherInfo(group.getTecher());
        if (isGroup) {
            groupDetailHeader = GroupDetailHeader_.build(getActivity(), null);
            listView.addHeaderView(groupDetailHeader);
            groupDetailHeader.refresh(group);

            // This only ever makes the bar visible, when relation is not "3" or gtype is "6";
            // otherwise it keeps whatever the layout set.
            if (!currentProfile.relation.equals("3") || group.getGtype().equals("6")) {
                //发送textview
                sendmessageLayout.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the check above so it wins; gid "1" always hides the bar.
        if (group.getGid().equals("1")) {
            //学校 不允许发消息
            sendmessageLayout.setVisibility(View.GONE);
        }

        // Header and footer are added before setAdapter, which older ListView versions require.
        listViewFooter = new XListViewFooter(getActivity());
        listView.addFooterView(listViewFooter);

        // Passes the messages field that loadData later clears and fills before
        // notifyDataSetChanged; the second argument is 0 for gtype "7" and 1 otherwise.
        adapter.setList(messages, group.getGtype().equals("7") ? 0 : 1);
        listView.setAdapter(adapter);



        loadData(1);

        listViewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading state at once; loadData's finally block resets it.
                listViewFooter.loading();
                onLoadMore();
            }
        });


        // The menu items are the children of menuItemLayout's first child.
        ViewGroup itemsGroup = (ViewGroup) menuItemLayout.getChildAt(0);
        for (int i = 0; i < itemsGroup.getChildCount(); i++) {
            View v = itemsGroup.getChildAt(i);
            // For gtype "5", "4", "2" or "1", member management, quit and change-logo are hidden.
            if ((group.getGtype().equals("5") || group.getGtype().equals("4")||group.getGtype().equals("2")||group.getGtype().equals("1"))
                    && (v.getId() == R.id.ttt_group || v.getId() == R.id.ttt_quit_group || v.getId() == R.id.changeLogoTextView)) {
                v.setVisibility(View.GONE);
            }
            // Relation "3" or "2" loses change-bg and change-logo unless gtype is "6". For
            // example, relation "2" with gtype "5" hides both items, and the logo item is also
            // hidden by the rule above.
            if (v.getId() == R.id.changeBgTextView || v.getId() == R.id.changeLogoTextView) {
                if (currentProfile.relation.equals("3")) {
                    if (!group.getGtype().equals("6")) {
                        v.setVisibility(View.GONE);
                    }
                } else if (currentProfile.relation.equals("2")) {
                    if (!group.getGtype().equals("6")) {
                        v.setVisibility(View.GONE);
                    }
                }

            }
        }


        // A TypeToken keeps the List<MessageType> element type that erasure would otherwise drop,
        // so the cache can deserialize the entries.
        Type returnType = new TypeToken<List<MessageType>>() {}.getType();

        messageTypes = CacheManger.getInstance().get("MESSAGE_TYPES", returnType);
        // Nothing is cached yet, so the application is asked to fetch and cache the types.
        if (messageTypes == null || messageTypes.size() == 0) {
            CrashApplication.getApplication().cacheMessagesType();
        }
    }

    public void onRefresh() {

    }

    /**
     * Asks for the page after the last successful one; for example, after page 3 loaded this
     * requests page 4.
     */
    public void onLoadMore() {
        loadData(currentPage + 1);
    }

    @Click(R.id.toolbar_right_menu)
    public void onRightMenuClick() {
        if (menuItemLayout.getVisibility() == View.GONE) {
            menuItemLayout.setVisibility(View.VISIBLE);
        } else {
            menuItemLayout.setVisibility(View.GONE);
        }
    }


    @Click(R.id.typeTextView)
    void typeTextView(View v) {
        // No "all" entry is added here, so which indexes messageTypes directly; the chosen type is
        // stored as a tag that sendNewMessage reads.
        showTypes("信息类型", new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                typeTextView.setTag(messageTypes.get(which));
                typeTextView.setText(messageTypes.get(which).name);

            }
        }, false);
    }

    /**
     * Toggles the publish-options panel; the publish clicks and an empty send call it.
     */
    void moreType(View v) {
        if (typeLayout.getVisibility() == View.VISIBLE) {
            typeLayout.setVisibility(View.GONE);
        } else {
            typeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.publishVoteLayout)
    void onPublishVoteClick(View v) {
        moreType(v);
        // Clears SchoolGroupFragment's static sList and sListId before opening the compose screen.
        SchoolGroupFragment.sList.clear();
        SchoolGroupFragment.sListId.clear();

        Bundle bundlesendmsg = new Bundle();
        // Pb2Activity receives type 14 with two titles; the group's gid goes under the
        // "MsgCheckFragment.DEFAULT_SCALE" key.
        bundlesendmsg.putInt("type",14);
        bundlesendmsg.putString("title1",currentProfile.name);
        bundlesendmsg.putString("title2","发布调查投票");
        bundlesendmsg.putString("MsgCheckFragment.DEFAULT_SCALE",group.getGid());
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    @Click(R.id.publishInfoLayout)
    void onPublishInfoClick(View v) {
        moreType(v);
        SchoolGroupFragment.sList.clear();
        SchoolGroupFragment.sListId.clear();
        Bundle bundlesendmsg = new Bundle();
        // Same pattern with type 13, with the gid under "GeneralFragment.DEFAULT_SCALE".
        bundlesendmsg.putInt("type",13);
        bundlesendmsg.putString("title1",currentProfile.name);
        bundlesendmsg.putString("title2","发布一般信息");
        bundlesendmsg.putString("GeneralFragment.DEFAULT_SCALE",group.getGid());
        impContext.startActivity(Pb2Activity.class, bundlesendmsg);
    }

    @Click(R.id.publishScheduleLayout)
    void onPublishScheduleClick(View v) {
        moreType(v);
        SchoolGroupFragment.sList.clear();
        SchoolGroupFragment.sListId.clear();
        Bundle mBundle = new Bundle();
        // Type 5, with SHOW_SCALE true and the gid as the default scale.
        mBundle.putInt("type", 5);
        mBundle.putString("title1",currentProfile.name);
        mBundle.putBoolean("AddProgramFragment.SHOW_SCALE", true);
        mBundle.putString("AddProgramFragment.DEFAULT_SCALE",group.getGid());
        mBundle.putString("title2", "发布日程提醒");

        impContext.startActivity(Pb2Activity.class,mBundle);
    }


    @Click
    void toSend(View v) {
        // Blank or whitespace-only text toggles the publish panel instead of sending, matching the
        // add icon that msgEditTextChanged shows.
        if (msgEditText.getText().toString().trim().length() == 0) {
            moreType(v);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hides the keyboard with the window's token before the send starts in the
                // background.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            sendNewMessage();
        }
    }


    @AfterTextChange(R.id.msgEditText)
    void msgEditTextChanged() {
        // Empty text shows the add icon with no label; any other text shows the send label.
        // setCompoundDrawables uses the drawable's own bounds, so setBounds must run first or the
        // icon does not appear.
        if (msgEditText.getText().toString().trim().length() == 0) {
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.add_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sendTextView.setCompoundDrawables(drawable, null, null, null);
            sendTextView.setText("");
        } else {
            sendTextView.setText("发送");
            sendTextView.setCompoundDrawables(null, null, null, null);
        }

        // Any edit closes the publish panel.
        typeLayout.setVisibility(View.GONE);
    }

    @Click({R.id.ttt_group, R.id.filter, R.id.changeLogoTextView, R.id.changeBgTextView, R.id.noalarm, R.id.ttt_quit_group})
    public void onMenuItemClick(View v) {
        // The menu closes before the item is handled, whatever the item is.
        menuItemLayout.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ttt_group:
                String rname = currentProfile.name;
                Bundle mBundle = new Bundle();
                mBundle.putInt("type", 1);
                mBundle.putString("title1", rname);
                mBundle.putString("title2", "班级/群成员管理");
                // The whole group goes on as JSON under the same GROUP key that initViews reads.
                mBundle.putString(GroupDetailFragment.GROUP, CrashApplication.JSON.serialize(group));
                impContext.startActivity(Pb2Activity.class, mBundle);
                break;
            case R.id.filter:
                // This dialog puts "all" at index 0, so which - 1 indexes messageTypes. For
                // example, which 2 picks messageTypes[1] and parses its id. Page 1 reloads only
                // when the filter value actually changes.
                showTypes("过滤信息", new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        int old = messageType;
                        if (which == 0) {
                            messageType = 0;
                        } else {
                            MessageType type = messageTypes.get(which - 1);
                            // The id must be numeric, or parseInt throws NumberFormatException.
                            messageType = Integer.parseInt(type.id);
                        }

                        if (old != messageType) {
                            loadData(1);
                        }

                    }
                }, true);
                break;
            case R.id.changeBgTextView:

                mImagePickerManager.pickImage(new ImagePickerManager.ImagePickerListener() {
                    @Override
                    public void onImageChosen(ChosenImage chosenImage) {
                        // The background upload uses the original file path, while the logo below
                        // uses the thumbnail.
                        updateBg(chosenImage.getFilePathOriginal());
                    }

                    @Override
                    public void onError(String s) {
                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            case R.id.changeLogoTextView:
                mImagePickerManager.pickImage(new ImagePickerManager.ImagePickerListener() {
                    @Override
                    public void onImageChosen(ChosenImage chosenImage) {
                        updateLogo(chosenImage.getFileThumbnail());
                    }

                    @Override
                    public void onError(String s) {
                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });


                break;
            case R.id.noalarm:
                // An isremind value of "0" sends remind = true, so the stored flag becomes "1" on
                // success, and the reverse for any other value.
                updateRemind(group, group.getIsremind().equals("0"));
                break;
            case R.id.ttt_quit_group:
                // Asks for confirmation first; only the positive button calls quiteGroup.
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                        .setTitle("退出群组")
                        .setMessage("是否确认退出群组？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        quiteGroup();
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
                break;
        }
    }

    /**
     * Dialog items are the type names, with "全部" first when showAll is true. When no types are
     * cached yet, no dialog appears and a cache fetch is started instead, so the user has to tap
     * again.
     */
    void showTypes(String title, MaterialDialog.ListCallback listCallback, boolean showAll) {
        if (messageTypes != null && messageTypes.size() != 0) {


            ArrayList<String> types = new ArrayList<>();
            if (showAll) {
                types.add("全部");
            }
            for (MessageType messageType : messageTypes) {
                types.add(messageType.name);
            }

            new MaterialDialog.Builder(getContext())
                    .title(title)
                    .items(types.<String>toArray(new String[types.size()]))
                    .itemsCallback(listCallback)
                    .show();

        } else {
            CrashApplication.getApplication().cacheMessagesType();
        }
    }

    /**
     * Runs off the UI thread. The category comes from the typeTextView tag when it is a
     * MessageType, else "1"; the title is empty and the file list is an empty JSON array.
     */
    @Background
    void sendNewMessage() {
        AddInfoParameter addInfoParameter = new AddInfoParameter();
        addInfoParameter.setUid(currentProfile.uid);
        if (typeTextView.getTag() != null && (typeTextView.getTag() instanceof MessageType)) {
            MessageType mt = (MessageType) typeTextView.getTag();
            addInfoParameter.setCatid(mt.id);
        } else {
            addInfoParameter.setCatid("1");
        }
        addInfoParameter.setContent(msgEditText.getText().toString().trim());
        addInfoParameter.setScale(group.getGid());
        addInfoParameter.setTitle("");
        addInfoParameter.setFile(new JSONArray().toString());
        try {
            // The server's message is shown whatever the code; only on 200 are page 1 reloaded and
            // the input cleared, posted to the UI thread.
            CommonResponse commonResponse = messageApi.addInfo(addInfoParameter);
            showToast(commonResponse.getMsg());
            if (commonResponse.getCode() == 200) {
                typeTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(1);
                        msgEditText.setText("");
                    }
                });
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread because it sets a view's drawable; the icon follows isremind, with
     * noalarm for "0" and alarm otherwise.
     */
    @UiThread
    void updateNoalarm() {
        if (group.getIsremind().equals("0")) {
            Drawable drawable = getResources().getDrawable(R.drawable.noalarm);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            noalarm.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.alarm);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            noalarm.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * The gid falls back to sid when gid is empty. The local flag and icon change only on a 200
     * response, and any exception is logged and swallowed.
     */
    @Background
    void updateRemind(Group group, boolean remind) {
        UpdateRemindParameter updateRemindParameter = new UpdateRemindParameter();
        updateRemindParameter.setUid(Integer.valueOf(currentProfile.uid));
        updateRemindParameter.setGid(Integer.parseInt(StringUtil.isEmpty(group.getGid()) ? group.getSid() : group.getGid()));
        updateRemindParameter.setIsremind(remind ? 1 : 0);
        try {
            CommonResponse response = messageApi.setRemind(updateRemindParameter);
            if (response.getCode() == 200) {
                group.setIsremind(remind ? "1" : "0");
                updateNoalarm();
            }
            showToast(response.getMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On 200 the host activity finishes, posted to the UI thread and skipped if the fragment is
     * already detached; any other code shows the server message.
     */
    @Background
    void quiteGroup() {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setGid(group.getGid());
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));

        try {
            CommonResponse commonResponse = groupApi.quit(commonParameter);
            if (commonResponse.getCode() == 200) {
                showToast("成功退出");
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            } else {
                showToast(commonResponse.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads the file as the group background; on 200 the header gets the returned bg, with null
     * passed for the logo part.
     */
    @Background
    void updateBg(String path) {

        try {
            EditGroupBgPicResponse groupBgPicResponse = messageApi.editGroupBgPic(new File(path), currentProfile.uid, group.getGid());
            if (groupBgPicResponse.getCode() == 200) {
                groupDetailHeader.updateBgAndLogo(groupBgPicResponse.getBg(), null);
                showToast("修改成功");
            } else {
                showToast(groupBgPicResponse.getMsg());
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the image as the class picture; on 200 the header gets the returned head, with null
     * passed for the background part.
     */
    @Background
    void updateLogo(String path) {
        try {
            EditUserPicResponse userPicResponse = groupApi.editPicByClass(new File(path), group.getGid(), currentProfile.uid);
            if (userPicResponse.getCode() == 200) {
                groupDetailHeader.updateBgAndLogo(null, userPicResponse.getHead());
                showToast("修改成功");
            } else {
                showToast(userPicResponse.getMsg());
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }


    }


    /**
     * Always asks for page 1 of new messages and refreshes the header on a 200 response;
     * exceptions are swallowed.
     */
    @Background
    void fetchNewMessages() {
        NewMessageParameter newMessageParameter = new NewMessageParameter();
        newMessageParameter.setGid(group.getGid());
        newMessageParameter.setP(1);
        newMessageParameter.setUid(currentProfile.uid);

        // The key combines gid and uid, so gid "12" and uid "34" give "serverTime_12_34".
        String timestamp = CacheManger.getInstance().getString("serverTime_" + group.getGid() + "_" + currentProfile.uid);
        if (StringUtil.isEmpty(timestamp)) {
        }

        try {
            NewMessageListResponse result = messageApi.getMessageListByNew(newMessageParameter);
            if (result.getCode() == 200) {
                if (result.getData() != null && result.getData().size() > 0) {
                    // The server time is stored only when the response has at least one message.
                    CacheManger.getInstance().cacheString("serverTime_" + group.getGid() + "_" + currentProfile.uid, result.getServerTime() + "");
                }
                groupDetailHeader.refresh(result);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shared with the adapter and changed only inside runnables posted to the list, so every
     * change happens on the UI thread.
     */
    List<Message> messages = new ArrayList<>();


    /**
     * Requests 20 messages per page. Groups send gid, plus catid only when a filter above 0 is
     * set; schools send sid instead.
     */
    @Background
    void loadData(int page) {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setP(page);
        commonParameter.setNum(20);
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));
        if (isGroup) {
            commonParameter.setGid(group.getGid());
            if (messageType > 0) {
                commonParameter.setCatid(messageType + "");
            }
        } else {
            commonParameter.setSid(group.getSid());
        }


        try {
            MessageListResponse messageListResponse;
            if (isGroup) {
                messageListResponse = messageApi.messageListByGroup(commonParameter);
            } else {
                messageListResponse = messageApi.messageListBySchool(commonParameter);
            }
            if (messageListResponse.getCode() == 200) {
                // currentPage is set here, before the posted runnable adds the data.
                currentPage = page;
                final List<Message> data = messageListResponse.getData();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the list and scrolls to the top; later pages append. A
                        // null data list leaves messages unchanged.
                        if (page == 1) {
                            messages.clear();
                        }
                        if (data != null) {
                            messages.addAll(data);
                        }
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        if (page == 1) {
                            listView.smoothScrollToPosition(0);
                        }
                    }
                });

            } else {
                showToast(messageListResponse.getMsg());
            }
        } catch (Exception ex) {
            Log.e("ddd", ex.getMessage());

        } finally {
            // Runs after success, a non-200 code or an exception alike, so the footer never stays
            // in the loading state.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listViewFooter.normal();
                }
            });
        }

    }
}
