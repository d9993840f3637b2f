/*
 * Lists the class join applications and invitations tied to the current profile and lets the user
 * accept, ignore or withdraw them. Each onResume fetches the list on a background thread, and
 * refreshUi then sets a new ClassAdapter over the current list on the UI thread. Accepting calls
 * docheck, and withdrawing or ignoring calls delAuditInfoById. On success either call sets the
 * status of the GroupApply object held in that list to "2" or "3" and calls refreshUi, so the row
 * redraws without a refetch. How a row is drawn depends on its status and on whether its uid
 * equals the ruid field.
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrador.client.api.GroupApi;
import com.pelrador.client.model.CommonParameter;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.DelAuditInfoParameter;
import com.pelrador.client.model.GroupApply;
import com.pelrador.client.model.GroupListResponse;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_homeschool_clss)
public class HomeSchoolClassFragment extends BaseFragment {
    @ViewById(R.id.class_listview)
    ListView mListView;
    ProgressDialog pgd;
    private String ruid;
    /**
     * Starts at 1 and is replaced in initViews by the profile's relation parsed as an int;
     * onAddClick passes it on under the key roleType.
     */
    private int roleType = 1;
    List<GroupApply> groupApplies = new ArrayList<>();
    GroupApi groupApi = new GroupApi();

    @AfterViews
    void initViews() {
        // initViews runs once the views are bound, so values given earlier through setChangeType
        // are overwritten with the profile's uid and relation; a non-numeric relation throws here.
        ruid = currentProfile.uid;
        roleType = Integer.parseInt(currentProfile.relation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again each time the screen comes back.
        loadData();
    }

    @Background
    void loadData() {
        CommonParameter commonParameter = new CommonParameter();
        commonParameter.setRuid(currentProfile.uid);
        commonParameter.setP(1);
        // Page 1 with a size of 1000 is taken as the whole list; no later page is fetched.
        commonParameter.setNum(1000);
        try {
            GroupListResponse groupListResponse = groupApi.getlist(commonParameter);
            if (groupListResponse.getCode() == 200) {
                // The list is replaced only on a 200; any other code shows the server's message
                // and keeps the old rows.
                groupApplies = groupListResponse.getData();
                refreshUi();
            } else {
                showToast(groupListResponse.getMsg());
            }
        } catch (Exception e) {
            // Failures are only logged, and the list stays as it was.
            e.printStackTrace();
        }
    }

    @UiThread
    void refreshUi() {
        // A new adapter is set on each refresh instead of notifying the old one; because the
        // adapter holds the list it is given, this also redraws the status changes made below.
        mListView.setAdapter(new ClassAdapter(getContext(), groupApplies));
    }

    @Background
    void comformApply(GroupApply groupApply) {
        CommonParameter commonParameter = new CommonParameter();
        // The request carries the application id, its group id and the current profile's uid.
        commonParameter.setId(groupApply.getApplyid());
        commonParameter.setGid(groupApply.getGid());
        commonParameter.setRuid(currentProfile.uid);
        try {
            CommonResponse commonResponse = groupApi.docheck(commonParameter);
            if (commonResponse.getCode() == 200) {
                // The status is changed on the very object the adapter shows, so the redraw turns
                // the row into its status 2 form and hides the second button without a reload.
                groupApply.setStatus("2");
                refreshUi();
            } else {
                showToast(commonResponse.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background
    void delAudit(GroupApply groupApply) {
        // The request carries the application id and the type stored on the row.
        DelAuditInfoParameter delAuditInfoParameter = new DelAuditInfoParameter();
        delAuditInfoParameter.setApplyid(groupApply.getApplyid());
        delAuditInfoParameter.setType(groupApply.getType());
        try {
            CommonResponse commonResponse = groupApi.delAuditInfoById(delAuditInfoParameter);
            if (commonResponse.getCode() == 200) {
                // On success the row moves to status 3, which getView draws with an ignored label
                // and no second button, whether the row was the user's own or someone else's.
                groupApply.setStatus("3");
                refreshUi();
            } else {
                showToast(commonResponse.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's looked-up views and is stored as the row tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        TextView mNameText;
        TextView mCardText;
        ImageView mImageView;
        TextView mContentText;
        TextView mComfirmButton;
        TextView mIgnoreButton;
    }

    class ClassAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        String[] dataStr = null;
        String[] timeStr = null;
        String[] contentStr = null;
        private List<GroupApply> madapterList;

        /**
         * The adapter keeps the given list reference, so changes to its GroupApply objects show on
         * the next redraw.
         */
        public ClassAdapter(Context context, List<GroupApply> mArrayList) {
            madapterList = mArrayList;
        }

        @Override
        public int getCount() {
            return madapterList.size();
        }

        @Override
        public GroupApply getItem(int position) {
            return madapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.fragment_homeschoolclass_item, null);
                holder = new ViewHolder();
                holder.mNameText = (TextView) convertView.findViewById(R.id.class_name);
                holder.mCardText = (TextView) convertView.findViewById(R.id.class_card);
                holder.mContentText = (TextView) convertView.findViewById(R.id.class_info);
                holder.mComfirmButton = (TextView) convertView.findViewById(R.id.class_comfirm);
                holder.mIgnoreButton = (TextView) convertView.findViewById(R.id.class_ignore);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.homeschool_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GroupApply groupApply = getItem(position);
            // A missing head, or one containing the text "null", falls back to the bundled people
            // image; otherwise the avatar is loaded from it.
            if (groupApply.getHead() == null || groupApply.getHead().isEmpty() || groupApply.getHead().contains("null"))
                holder.mImageView.setImageResource(R.drawable.people);
            else
                ImageUtils.loadAvatar(getContext(), groupApply.getHead(), holder.mImageView);

            // title stays null when type is empty or not 0 to 3, and subTitle also stays null on
            // other people's rows; setText(null) then shows empty text.
            String title = null;
            String subTitle = null;
            // 给左边按钮赋值
            holder.mComfirmButton.setTextColor(getResources().getColor(R.color.white));
            // status 状态准确值
            int status = Integer.parseInt(groupApply.getStatus());
            // Only statuses 1, 2 and 3 fill in the row. Any other value clears the recycled row's
            // texts, buttons and listeners. A non-numeric status throws.
            if (status == 1 || status == 2 || status == 3) {
                // 自己申请加入的群，自己看的列表
                if (groupApply.getUid().equals(ruid)) {
                    // The user's own application: the second button is labelled for withdrawing
                    // and stays visible only at status 1, since statuses 2 and 3 hide it below.
                    holder.mIgnoreButton.setText("撤销");
                    holder.mIgnoreButton.setVisibility(View.VISIBLE);
                    // Statuses 1, 2 and 3 give waiting, confirmed and ignored labels; all three
                    // drop the button background, so the first button is plain text and its click
                    // listener does nothing for these labels.
                    if (status == 1) {
                        holder.mComfirmButton.setText("等待确认中");
                        holder.mComfirmButton.setBackgroundResource(0);
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.rili_select));

                    } else if (status == 2) {
                        holder.mComfirmButton.setText("已确认");
                        holder.mComfirmButton.setBackgroundResource(0);
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.rili_select));
                        holder.mIgnoreButton.setVisibility(View.GONE);
                    } else {
                        holder.mComfirmButton.setText("已被忽略");
                        holder.mComfirmButton.setBackgroundResource(0);
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.rili_select));
                        holder.mIgnoreButton.setVisibility(View.GONE);
                    }

                    // The subtitle is school plus area; for the title, type 2 joins the course and
                    // class names, 1 prefixes the class name with a head-teacher label, 0 is the
                    // class name alone and 3 prefixes the duty; a non-empty, non-numeric type
                    // throws in parseInt.
                    subTitle = groupApply.getSchoolname() + groupApply.getArea();
                    if (!StringUtil.isEmpty(groupApply.getType()))
                        switch (Integer.parseInt(groupApply.getType())) {
                            // 教师
                            case 2:
                                title = "代课老师   " + groupApply.getCoursename()
                                        + groupApply.getClassname();
                                break;
                            // 班主任
                            case 1:
                                title = "班主任  " + groupApply.getClassname();
                                break;
                            // 班级主群
                            case 0:
                                title = groupApply.getClassname();
                                break;
                            // 校级管理员
                            case 3:
                                title = "校级管理员   " + groupApply.getDuty();
                                break;
                            default:
                                break;
                        }
                } else {
                    // 别人把我邀请加入的群，我的列表
                    holder.mIgnoreButton.setText("忽略");
                    // Someone else's application: the second button is labelled for ignoring and
                    // stays visible only at status 1.
                    holder.mIgnoreButton.setVisibility(View.VISIBLE);
                    if (status == 1) {
                        holder.mComfirmButton.setText("同意");
                        // Only this state keeps a filled background and white text, and its text
                        // is the agree label the click listener checks for.
                        holder.mComfirmButton.setBackgroundResource(R.drawable.bg_class_button_comfirm);// 带背景色
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.white));

                    } else if (status == 2) {
                        holder.mComfirmButton.setText("已同意");
                        holder.mComfirmButton.setBackgroundResource(0);
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.rili_select));
                        holder.mIgnoreButton.setVisibility(View.GONE);
                    } else {
                        holder.mComfirmButton.setText("已忽略");
                        holder.mComfirmButton.setBackgroundResource(0);
                        holder.mComfirmButton.setTextColor(getResources().getColor(
                                R.color.rili_select));
                        holder.mIgnoreButton.setVisibility(View.GONE);
                    }
                    // Each type puts a role label next to the other user's name, and the subtitle
                    // names the class, school and area being joined; for example, type 0 puts the
                    // name before a student label.
                    if (!StringUtil.isEmpty(groupApply.getType())) {
                        switch (Integer.parseInt(groupApply.getType())) {
                            // 教师
                            case 2:
                                title = "代课老师   " + groupApply.getUsername();
                                subTitle = "申请加入" + groupApply.getClassname()
                                        + groupApply.getSchoolname() + groupApply.getArea();
                                break;
                            // 班主任
                            case 1:
                                title = "班主任   " + groupApply.getUsername();
                                subTitle = "申请加入" + groupApply.getClassname()
                                        + groupApply.getSchoolname() + groupApply.getArea();
                                break;
                            // 班级主群
                            case 0:
                                title = groupApply.getUsername() + "  学生";
                                subTitle = "申请加入" + groupApply.getClassname()
                                        + groupApply.getSchoolname() + groupApply.getArea();
                                break;
                            // 校级管理员
                            case 3:
                                title = "校级管理员   " + groupApply.getUsername();
                                subTitle = "申请加入" + groupApply.getClassname()
                                        + groupApply.getSchoolname() + groupApply.getArea();
                                break;
                            default:
                                break;
                        }
                    }
                }
                holder.mIgnoreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                // Accepting works only when the button shows the agree label, which appears only
                // on another person's row at status 1; any other label makes the click do nothing.
                holder.mComfirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(((TextView)v).getText().toString().equals("同意")){
                            comformApply(groupApply);
                        }

                    }
                });

                // Withdrawing and ignoring both call delAudit; the button is visible only on
                // status 1 rows, so only pending entries can be removed.
                holder.mIgnoreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delAudit(groupApply);

                    }
                });

                holder.mCardText.setText(title);
                holder.mContentText.setText(subTitle);
            } else {
                holder.mCardText.setText(null);
                holder.mContentText.setText(null);
                holder.mComfirmButton.setText(null);
                holder.mComfirmButton.setBackgroundResource(0);
                holder.mComfirmButton.setOnClickListener(null);
                holder.mIgnoreButton.setVisibility(View.GONE);
                holder.mIgnoreButton.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Opens Pb2Activity with type 6, the profile name as title1, the current roleType and the
     * add_class_group string id as title2_id; no result is read back, and the list is reloaded by
     * onResume when this screen resumes.
     */
    public void onAddClick() {
        // 加入班级家长或老师

        String rname = currentProfile.name;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putString("title1", rname);
        bundle.putInt("roleType", roleType);
        bundle.putInt("title2_id", R.string.add_class_group);
        impContext.startActivity(Pb2Activity.class, bundle);

    }

    /**
     * Returns the generated subclass, built with no arguments.
     */
    public static HomeSchoolClassFragment newInstance() {
        return HomeSchoolClassFragment_.builder().build();
    }

    /**
     * Changes only the two fields and reloads nothing; initViews overwrites both whenever it runs
     * after this call.
     */
    public void setChangeType(int roleType, String ruid) {
        this.roleType = roleType;
        this.ruid = ruid;
    }
}
