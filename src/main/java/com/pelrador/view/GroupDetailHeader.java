package com.pelrador.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrador.client.model.Group;
import com.pelrador.client.model.NewMessageListResponse;
import com.pelrador.client.model.TecherInfo;
import com.pelrador.ec.CrashApplication;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.fragment.group.NewReplyFragment;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;

import muguo.mygrowth.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * List header of a group's detail screen: background, logo, name, school and area, the teacher,
 * and a "新消息 N" link to the new replies. Build it with GroupDetailHeader_.build.
 */
@EViewGroup(R.layout.view_group_detail_header)
public class GroupDetailHeader extends LinearLayout {

	@ViewById(R.id.group_header_bg)
	ImageView bgImageView;

	@ViewById(R.id.group_header_logo)
	ImageView logoImageView;

	@ViewById(R.id.group_header_name)
	TextView nameTextView;

	@ViewById(R.id.group_header_school)
	TextView schoolTextView;

	@ViewById(R.id.group_header_teacher_layout)
	LinearLayout teacherLayout;

	@ViewById(R.id.group_header_teacher_head)
	ImageView teacherImageView;

	@ViewById(R.id.group_header_teacher_name)
	TextView teacherTextView;

	@ViewById(R.id.group_header_teacher_duty)
	TextView dutyTextView;

	@ViewById(R.id.group_header_new_message)
	TextView newMessageTextView;

	private String gid;
	private NewMessageListResponse newMessages;

	public GroupDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void refresh(Group group) {
		gid = group.getGid();
		ImageUtils.load(getContext(), group.getBg(), bgImageView);
		if (!StringUtil.isEmpty(group.getGhead())) {
			ImageUtils.load(getContext(), group.getGhead(), logoImageView);
		}
		nameTextView.setText(group.getGname());
		String school = StringUtil.isEmpty(group.getSchoolname()) ? "" : group.getSchoolname();
		if (!StringUtil.isEmpty(group.getArea())) {
			school = school + " " + group.getArea();
		}
		schoolTextView.setText(school);
		TecherInfo techerInfo = group.getTecher();
		if (techerInfo != null) {
			teacherLayout.setVisibility(View.VISIBLE);
			teacherTextView.setText(techerInfo.getRealname());
			dutyTextView.setText(techerInfo.getTeachercatname());
			ImageUtils.load(getContext(), techerInfo.getHead(), teacherImageView);
		} else {
			teacherLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows "新消息 N" while the response holds new messages, and hides the link otherwise.
	 */
	@UiThread
	public void refresh(NewMessageListResponse response) {
		if (response.getData() != null && response.getData().size() > 0) {
			newMessages = response;
			newMessageTextView.setText("新消息 " + response.getData().size());
			newMessageTextView.setVisibility(View.VISIBLE);
		} else {
			newMessages = null;
			newMessageTextView.setVisibility(View.GONE);
		}
	}

	@Click(R.id.group_header_new_message)
	void onNewMessageClick() {
		if (newMessages == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("type", 19);
		bundle.putString("title1", UserManger.getInstance().getCurrentProfile().name);
		bundle.putString("title2", "新回复");
		bundle.putString(NewReplyFragment.NEW_MESSAGES, CrashApplication.JSON.serialize(newMessages));
		bundle.putString(NewReplyFragment.NEW_MESSAGES_GROUPID, gid);
		Intent intent = new Intent(getContext(), Pb2Activity.class);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	/**
	 * A null url leaves that image unchanged (ImageUtils.load ignores null).
	 */
	@UiThread
	public void updateBgAndLogo(String bg, String logo) {
		ImageUtils.load(getContext(), bg, bgImageView);
		ImageUtils.load(getContext(), logo, logoImageView);
	}
}
