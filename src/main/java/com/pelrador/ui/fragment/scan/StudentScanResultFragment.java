/*
 * Shows the group encoded in a scanned code and lets the user join it as a student. initViews
 * parses the "group" argument into a JSON object and shows its name and avatar. The join button
 * acts only if that parse succeeded. The request then runs off the main thread, shows the server's
 * message, and closes the host activity on a 200 reply.
 */
package com.pelrador.ui.fragment.scan;

import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.GroupApi;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.UserAddParameter;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_student_scan_result)
public class StudentScanResultFragment extends BaseFragment {
    @ViewById
    RoundedImageView logoImageView;

    @ViewById
    TextView nameTextView;

    @ViewById
    Button addClassButton;

    GroupApi groupApi = new GroupApi();

    /**
     * Stays null when the argument is not valid JSON, which makes the join button do nothing.
     */
    JSONObject group;

    @AfterViews
    void initViews() {
        try {
            group = new JSONObject(getArguments().getString("group"));
            nameTextView.setText(group.optString("name"));
            ImageUtils.loadAvatar(getContext(), group.optString("head"), logoImageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Click
    void addClassButton() {
        if (group != null) {
            addToClass();
        }
    }

    @Background
    void addToClass() {
        UserAddParameter userAddParameter = new UserAddParameter();

        // optString yields an empty string for missing keys, so a code without sid or gid still
        // sends a request.
        userAddParameter.setSid(group.optString("sid"));
        userAddParameter.setGid(group.optString("gid"));
        userAddParameter.setUid(currentProfile.uid);
        userAddParameter.setIsbar(1);

        try {
            CommonResponse commonResponse = groupApi.studentadd(userAddParameter);

            showToast(commonResponse.getMsg());
            if (commonResponse.getCode() == 200 && getActivity() != null) {
                getActivity().finish();
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }


    }
}
