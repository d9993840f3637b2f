/*
 * Shows the signed-in user's contact book as an expandable list, with groups as section rows and
 * their members as child rows, and opens scanning and two related pages from the menu buttons.
 * After the views are bound, initViews attaches the adapter and loadData fetches the book off the
 * main thread. On a 200 reply the groupBooks field is replaced and refreshList posts
 * notifyDataSetChanged back to the UI thread. The inner adapter reads that same field on every
 * call. A scan result comes back through onActivityResult, is checked to be JSON, and is handed on
 * as raw text to a scan page chosen by the profile's relation.
 */
package com.pelrador.ui.fragment.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.GroupApi;
import com.pelrador.client.model.AddrBookListResponse;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.GroupBook;
import com.pelrador.client.model.GroupUserInfo;
import com.pelrador.ui.activity.CaptureActivity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.common.FragmentActivity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.fragment.scan.StudentScanResultFragment_;
import com.pelrador.ui.fragment.scan.TeacherScanSchoolFragment_;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_contacts)
public class ContactsFragment extends BaseFragment {


    /**
     * Injected by AndroidAnnotations before initViews runs, so it cannot be used in a constructor
     * or a field initialiser.
     */
    @ViewById
    ExpandableListView expandableListView = null;
    ExpandableListAdapter expandableListAdapter;
    /**
     * Starts as an empty list so the adapter reports zero groups before the first load. loadData
     * swaps in the server's list as a whole rather than adding to it.
     */
    List<GroupBook> groupBooks = new ArrayList<>();
    GroupApi groupApi = new GroupApi();


    /**
     * Runs once the layout views are injected. The adapter is attached first so the list has
     * something to notify when the data arrives.
     */
    @AfterViews
    void initViews() {
        expandableListView.setAdapter(expandableListAdapter = new ExpandableListAdapter());

        loadData();
    }

    /**
     * Runs on a background thread. The uid is parsed as an int, so it must be numeric text or
     * parseInt throws. Only code 200 updates the list; any other code shows the server's message.
     * An ApiException is printed and leaves the current list unchanged.
     */
    @Background
    void loadData() {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setUid(Integer.parseInt(currentProfile.uid));
        try {
            AddrBookListResponse addrBookListResponse = groupApi.getAddrBookListByClass(commonParameter);
            if (addrBookListResponse.getCode() == 200) {
                groupBooks = addrBookListResponse.getData();
                // The list field is swapped here on the worker thread, and refreshList posts the
                // redraw to the UI thread.
                refreshList();
            } else {
                showToast(addrBookListResponse.getMsg());
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the main thread because adapters are notified there. The adapter rereads
     * groupBooks directly, so no data is passed.
     */
    @UiThread
    void refreshList() {
        expandableListAdapter.notifyDataSetChanged();
    }

    @Click(R.id.menuScanImageButton)
    void onScanClick() {
        // A relation of "1" blocks scanning with a toast; every other value may scan.
        if (currentProfile.relation.equals("1")) {
            showToast("学校管理员角色不能使用此功能");
        } else {
            // The integrator is bound to this fragment so the scan result returns to this
            // fragment's onActivityResult, with the app's CaptureActivity as the scanner screen.
            IntentIntegrator.forSupportFragment(this).setCaptureActivity(CaptureActivity.class).initiateScan();
        }
    }

    @Click(R.id.menuGroupImageButton)
    void onGroupClick() {

        String rname = currentProfile.name;
        Bundle bundle = new Bundle();
        // The type value selects which page Pb2Activity shows. ruid is the current uid parsed to
        // an int, and title1 and title2_id supply the two title parts.
        bundle.putInt("type", 16);
        bundle.putInt("ruid", Integer.parseInt(getUid()));
        bundle.putString("title1", rname);
        bundle.putInt("title2_id", R.string.homeschool_class_setting);
        impContext.startActivity(Pb2Activity.class, bundle);
    }

    @Click(R.id.menuMPImageButton)
    void onMPClick() {
        // Same role guard as scanning: relation "1" gets only a toast.
        if (currentProfile.relation.equals("1")) {
            showToast("学校管理员角色不能使用此功能");
        } else {
            String rname = currentProfile.name;
            Bundle bundle = new Bundle();
            // Same bundle shape as onGroupClick, differing only in the type value and the second
            // title's string resource.
            bundle.putInt("type", 17);
            bundle.putInt("ruid", Integer.parseInt(getUid()));
            bundle.putString("title1", rname);
            bundle.putInt("title2_id", R.string.main_tabhost_two);
            impContext.startActivity(Pb2Activity.class, bundle);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, so
        // other activity results fall through untouched. Null contents mean the scan produced no
        // text.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                // scanned

                // the app's own QR codes carry JSON
                try {
                    // The parse is only a gate. Anything that is not a JSON object shows a toast
                    // and stops. The parsed object is discarded because the raw text is forwarded
                    // instead.
                    new JSONObject(result.getContents());
                } catch (JSONException e) {
                    showToast("请扫描木果应用内二维码");
                    e.printStackTrace();
                    return;
                }

                // The raw scan text travels under the "group" key, the same key both scan pages
                // read and parse from their arguments. FRAGMENT_NAME tells FragmentActivity which
                // page to host.
                Intent intent = new Intent(getContext(), FragmentActivity.class);
                intent.putExtra("FragmentActivity.PAGE_SUBTITLE", "扫一扫");
                intent.putExtra("group", result.getContents());
                // Relation "3" opens the student join page; every other relation opens the teacher
                // page.
                if (currentProfile.relation.equals("3")) {
                    intent.putExtra("FragmentActivity.FRAGMENT_NAME", StudentScanResultFragment_.class.getName());
                } else {
                    intent.putExtra("FragmentActivity.FRAGMENT_NAME", TeacherScanSchoolFragment_.class.getName());
                }
                getContext().startActivity(intent);

            }
        }
    }


    /**
     * Reads the fragment's groupBooks on each call instead of holding its own copy, so it reflects
     * whatever list loadData last stored. Group and child ids are simply their positions.
     */
    class ExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public GroupBook getGroup(int groupPosition) {
            return groupBooks.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // A null list, which loadData stores if the reply's data is null, counts as zero
            // groups.
            return groupBooks == null ? 0 : groupBooks.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are inflated only when there is no recycled view to reuse. Everything below is
            // set on every call, so a reused row shows current data.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_contact_list_section, null);
            }
            ImageView groupIndicatorImageView = (ImageView) convertView.findViewById(R.id.groupIndicatorImageView);
            // The indicator's selected state follows expansion, which lets its drawable switch
            // images.
            groupIndicatorImageView.setSelected(isExpanded);

            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.groupNameTextView);
            // Adds the "sname-" prefix only when sname is non-empty. For example, sname "North"
            // and gname "Class 2" give "North-Class 2", while an empty sname gives just "Class 2".
            groupNameTextView.setText((StringUtil.isEmpty(getGroup(groupPosition).getSname()) ? "" : getGroup(groupPosition).getSname() + "-") + getGroup(groupPosition).getGname());

            return convertView;
        }

        @Override
        public GroupUserInfo getChild(int groupPosition, int childPosition) {
            GroupBook groupBook = groupBooks.get(groupPosition);

            return groupBook.getUserInfo().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupBook groupBook = groupBooks.get(groupPosition);
            // A group whose user list is null has no children, so expanding it does not fail.
            return groupBook.getUserInfo() == null ? 0 : groupBook.getUserInfo().size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Fetched first because the click listeners below capture this exact contact.
            final GroupUserInfo userInfo = getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_contact_list, null);
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            ImageView emailImageView = (ImageView) convertView.findViewById(R.id.emailImageView);
            ImageView phoneImageView = (ImageView) convertView.findViewById(R.id.phoneImageView);
            ImageView headerImageView = (ImageView) convertView.findViewById(R.id.headerImageView);

            if (!StringUtil.isEmpty(userInfo.getHead())) {
                ImageUtils.loadAvatar(getContext(), userInfo.getHead(), headerImageView);
            } else {
                // a recycled row drops the last contact's avatar, and any load still running for it
                ImageLoader.getInstance().cancelDisplayTask(headerImageView);
                headerImageView.setImageResource(R.drawable.people);
            }
            // The phone and email icons switch to disabled images when the value is empty. The
            // click handlers below check the same emptiness, so a disabled icon does nothing.
            if (StringUtil.isEmpty(userInfo.getPhone())) {
                phoneImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_disabled));
            } else {
                phoneImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon));
            }
            if (StringUtil.isEmpty(userInfo.getEmail())) {
                emailImageView.setImageDrawable(getResources().getDrawable(R.drawable.email_disabled));
            } else {
                emailImageView.setImageDrawable(getResources().getDrawable(R.drawable.email_icon));
            }

            // Listeners are set on every bind, which replaces any listener left from a previous
            // contact on a recycled row.
            emailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(userInfo.getEmail())) {
                        // Confirming sends through the button registered as negative; the button
                        // registered as positive only dismisses.
                        new AlertDialogWrapper.Builder(getActivity()).setTitle("温馨提醒").setMessage("确定要发邮件至" + userInfo.getEmail() + "吗?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Sent through a chooser so the user picks a mail app. The
                                        // address goes in as a one-element array, as EXTRA_EMAIL
                                        // expects.
                                        String[] reciver = {userInfo.getEmail()};
                                        String[] mySbuject = {""};
                                        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        myIntent.setType("plain/text");
                                        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
                                        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
                                        startActivity(Intent.createChooser(myIntent, "Send Mail"));
                                    }
                                }).setPositiveButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                    }
                }
            });

            phoneImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(userInfo.getPhone())) {
                        new AlertDialogWrapper.Builder(getActivity()).setTitle("温馨提醒").setMessage("确定呼叫" + userInfo.getPhone() + "吗?")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // ACTION_CALL places the call directly instead of opening
                                        // the dialer, which on Android requires the CALL_PHONE
                                        // permission.
                                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + userInfo.getPhone()));
                                        startActivity(intent);
                                    }
                                }).setPositiveButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });

            // Set on every bind, so a recycled row never keeps the previous contact's name.
            nameTextView.setText(userInfo.getRealname());


            return convertView;
        }

    }
}
