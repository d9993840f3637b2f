/*
 * Lists messages that have new replies for one group. The first content comes from JSON passed in
 * the arguments, and the list is refetched from the server on each later resume. initViews fills
 * messages and gid from the arguments and attaches the adapter. onResume skips its first call,
 * since the list is already filled, and afterwards starts fetchNewMessages on a background thread,
 * which hands results to refreshList on the UI thread. The adapter reads the fragment's messages
 * field directly, so replacing that field and notifying the adapter is how the list changes.
 * Tapping a row opens a details screen carrying that message as JSON.
 */
package com.pelrador.ui.fragment.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelrador.client.api.MessageApi;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.NewMessageListResponse;
import com.pelrador.client.model.NewMessageParameter;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.CacheManger;
import com.pelrador.ui.activity.common.FragmentActivity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.BaseAdpater;
import com.pelrador.ui.fragment.DetailsFragment_;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_new_reply)
public class NewReplyFragment extends BaseFragment {

    /**
     * Argument key whose value is the JSON of a NewMessageListResponse, read once in initViews.
     */
    public final static String NEW_MESSAGES = "NewReplyFragment.NEW_MESSAGES";

    /**
     * Argument key for the group id; when it is absent gid becomes an empty string.
     */
    public final static String NEW_MESSAGES_GROUPID = "NewReplyFragment.NEW_MESSAGES_GROUPID";

    @ViewById
    ListView listView;

    /**
     * Shared with NewReplyAdapter; it may be replaced wholesale by refreshList, and getCount
     * treats null as an empty list.
     */
    List<Message> messages = new ArrayList<>();

    NewReplyAdapter newReplyAdapter;

    MessageApi messageApi = new MessageApi();

    String gid;

    /**
     * Lets onResume tell the first resume, which follows initViews, from later returns to this
     * screen.
     */
    boolean hasCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because the list already holds the messages passed in the
        // arguments.
        if (hasCreated)
            fetchNewMessages();
        hasCreated = true;
    }

    @AfterViews
    void initViews() {
        Type returnType = new TypeToken<NewMessageListResponse>() {
        }.getType();
        // The arguments must contain NEW_MESSAGES; its data list becomes what the adapter shows.
        NewMessageListResponse newMessageListResponse = CrashApplication.JSON.deserialize(getArguments().getString(NEW_MESSAGES), returnType);
        messages = newMessageListResponse.getData();
        gid = getArguments().getString(NEW_MESSAGES_GROUPID, "");
        listView.setAdapter(newReplyAdapter = new NewReplyAdapter(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), FragmentActivity.class);
                intent.putExtra("FragmentActivity.FRAGMENT_NAME", DetailsFragment_.class.getName());
                intent.putExtra("FragmentActivity.PAGE_SUBTITLE", "信息详情");
                // position indexes the same messages list the adapter draws from, so the
                // serialized message is the one shown in the tapped row.
                intent.putExtra("DetailsFragment.MESSAGE_DETAIL", CrashApplication.JSON.serialize(messages.get(position)));
                getContext().startActivity(intent);
            }
        });
    }

    @Background
    void fetchNewMessages() {
        // The request asks for page 1 of new messages for this group and the current user.
        NewMessageParameter newMessageParameter = new NewMessageParameter();
        newMessageParameter.setGid(gid);
        newMessageParameter.setP(1);
        newMessageParameter.setUid(currentProfile.uid);
        // The cache key is per group and user, e.g. gid "7" and uid "12" give "serverTime_7_12".
        String timestamp = CacheManger.getInstance().getString("serverTime_" + gid + "_" + currentProfile.uid);
        if (StringUtil.isEmpty(timestamp)) {
        }
        try {
            NewMessageListResponse result = messageApi.getMessageListByNew(newMessageParameter);
            // Only a 200 code changes anything; other codes leave the list as it was.
            if (result.getCode() == 200) {
                // The server time is cached only when at least one message came back.
                if (result.getData() != null && result.getData().size() > 0) {
                    CacheManger.getInstance().cacheString("serverTime_" + gid + "_" + currentProfile.uid, result.getServerTime() + "");
                }
                // Called even for an empty or null data list, which then empties the shown list.
                refreshList(result.getData());
            }
        } catch (Exception e) {
        }
    }

    @UiThread
    void refreshList(List<Message> messages) {
        // Runs on the UI thread, so the adapter never sees the field change mid-draw.
        this.messages = messages;
        newReplyAdapter.notifyDataSetChanged();
    }

    class NewReplyAdapter extends BaseAdpater {

        public NewReplyAdapter(Context context) {
            super(context, R.layout.item_new_reply);
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public View getView(int position) {
            return null;
        }

        @Override
        public void inItView(View view, int position) {
            // The holder is created once per row view and kept in its tag, so reused rows skip the
            // ButterKnife binding.
            if (view.getTag() == null) {
                view.setTag(new ViewHolder(view));
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            Message message = messages.get(position);
            viewHolder.userNameTextView.setText(message.getUsername());
            viewHolder.countTextView.setText("新回复 " + message.getCount());
            viewHolder.contentTextView.setText(message.getContent());
            viewHolder.typeTextView.setText(message.getCatname());
            // The avatar is loaded from the message's head value into the rounded image view.
            ImageUtils.loadAvatar(NewReplyFragment.this.getContext(), message.getHead(), viewHolder.headerImageView);
        }

        class ViewHolder {
            @Bind(R.id.headerImageView)
            RoundedImageView headerImageView;
            @Bind(R.id.userNameTextView)
            TextView userNameTextView;
            @Bind(R.id.typeTextView)
            TextView typeTextView;
            @Bind(R.id.countTextView)
            TextView countTextView;
            @Bind(R.id.contentTextView)
            TextView contentTextView;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
