/*
 * Builds a screen for creating a vote: the vote text, a list of options that can each carry an
 * uploaded image, a deadline, open or anonymous voting, single or multiple choice, and a
 * publishing scope. The deadline and the scope come back from other screens as broadcasts
 * ("com.addprogram" and "com.change"), and the inner receiver writes them into tDate and cidList.
 * The options list is shared state: ProgramAdapter renders it, row text watchers and background
 * uploads write into its items, and sendCheck serializes it. Pressing send runs the checks in
 * onAction, then sendCheck posts JSON through ECOnlineData, and onDataReady shows the server
 * message and closes the activity on success. The receiver is registered in initViews and
 * unregistered in onDestroy.
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.pelrador.client.api.PublicApi;
import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.config.Constant;
import com.pelrador.model.MessageEvent;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.ScreenParse;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.PopupWindowSpanner;
import com.pelrador.widget.dialog.TimeSelecteDialog;
import com.pelrador.widget.listview.NoScrollListView;

import de.greenrobot.event.EventBus;

import im.years.imagepicker.ImagePickerManager;

import java.io.File;
import java.util.ArrayList;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @desc 发起投票
 */
@EFragment(R.layout.fragment_check)
public class MsgCheckFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener{
    /**
     * Rows of this list are built by ProgramAdapter from the options list, one row per OptionItem.
     */
    @ViewById(R.id.check_program_list)
    NoScrollListView mListView;
    @ViewById(R.id.check_content_edit)
    TextView check_content_edit;
    @ViewById(R.id.check_type_one)
    RadioButton mOpenVoteButton;
    @ViewById(R.id.check_type_two)
    RadioButton mAnonymousVoteButton;
    @ViewById(R.id.check_selecte_one)
    RadioButton mSingleChoiceButton;
    @ViewById(R.id.check_selecte_two)
    RadioButton mMultiChoiceButton;

    @ViewById(R.id.check_msg_type)
    TextView check_msg_type;
    @ViewById(R.id.check_sendarea_text)
    TextView check_sendarea_text;
    private ChanageReceiver changeReceiver; //广播
    /**
     * Set from the "date" extra of the com.addprogram broadcast; 0 means no deadline has been
     * chosen, and sending is blocked until it changes.
     */
    private int tDate = 0; //截止时间
    private int votetype = 1;  //1 开放投票    0 匿名投票
    private int optiontype = 0;  //0 单选    1 多选


    private String cidList = ""; //指定圈子的 group_ids  这个是基本唯一的值了
    ArrayList<String> idList;   //用于后续圈子选择界面的传值 （id 不能作为唯一值，用户还可以同时添加 用户那）  cidList 是待定的

    /**
     * Replaced in initViews by the current profile uid; sendCheck parses it with Integer.parseInt,
     * so it must hold a numeric string.
     */
    private String ruid = "0";
    ProgramAdapter adapter;

    /**
     * Argument key; a non-empty value fixes the publishing scope and hides the scope picker in
     * initViews.
     */
    public static final String DEFAULT_SCALE = "MsgCheckFragment.DEFAULT_SCALE";

    /**
     * Starts empty, so the user must add at least one row with the add button before a vote can be
     * sent.
     */
    ArrayList<OptionItem> options = new ArrayList<>();

    private int optionCount = 4;

    /**
     * -1 means no saved default scope; it is read from the "gids" preference and sent as scale
     * only when cidList is empty.
     */
    private int catidsc = -1;//圈子的id

    ArrayList<EditText> EditView = new ArrayList<>();

    /**
     * Created in initViews with this fragment; camera and gallery results reach its listeners only
     * because onActivityResult forwards them.
     */
    private ImagePickerManager mImagePickerManager;

    PublicApi publicApi = new PublicApi();

    /**
     * Runs once the injected views are bound, so every view field is usable here; it sets up the
     * list, the receiver, the defaults and the radio pairs.
     */
    @AfterViews
    void initViews(){
        optionCount = 4;
        adapter = new ProgramAdapter(getActivity());
        mImagePickerManager = new ImagePickerManager(this);
        // A transparent selector means tapping an option row shows no highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setAdapter(adapter);

        // A 60dp empty footer leaves space below the last option row.
        View v = new View(getActivity());
        v.setMinimumHeight(ScreenParse.dip2px(getActivity(), 60));
        mListView.addFooterView(v);

        changeReceiver = new ChanageReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.addprogram");
        mFilter.addAction("com.change");

        // The saved default scope comes from these preferences: "gname" is shown as the label and
        // "gids" becomes catidsc.
        sharedPreferences = getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
        ruid = currentProfile.uid;
        // Registered on the activity, so it must be unregistered on the same activity, which
        // onDestroy does.
        getActivity().registerReceiver(changeReceiver, mFilter);

        //默认发表范围  序言跳转
        String gname = sharedPreferences.getString("gname", "");
        sharedPreferences.getString("area", "");
        catidsc = sharedPreferences.getInt("gids", -1);  //圈子选择界面的 传值

        // The label changes only when a saved group id exists; otherwise it keeps its layout text.
        if (catidsc != -1) {
            check_sendarea_text.setText(gname);
        }


        // Open voting and single choice are checked at start to match the field defaults votetype
        // = 1 and optiontype = 0.
        mOpenVoteButton.setChecked(true);

        // Each radio pair is kept exclusive by hand: checking one button sets the field and
        // unchecks its partner. For example, checking anonymous sets votetype to 0 and clears the
        // open button, whose listener then takes the false branch and leaves votetype at 0.
        mOpenVoteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mOpenVoteButton.setChecked(isChecked);
                    votetype = 1;
                    mAnonymousVoteButton.setChecked(false);
                } else {
                    mOpenVoteButton.setChecked(isChecked);
                }
            }
        });

        mAnonymousVoteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    votetype = 0;
                    mAnonymousVoteButton.setChecked(isChecked);
                    mOpenVoteButton.setChecked(false);
                } else {
                    mAnonymousVoteButton.setChecked(isChecked);
                }
            }
        });


        // Same hand-kept exclusion as the vote type pair, driving optiontype.
        mSingleChoiceButton.setChecked(true);

        mSingleChoiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    optiontype = 0;
                    mSingleChoiceButton.setChecked(isChecked);
                    mMultiChoiceButton.setChecked(false);
                } else {
                    mSingleChoiceButton.setChecked(isChecked);
                }
            }
        });

        mMultiChoiceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    optiontype = 1;
                    mMultiChoiceButton.setChecked(isChecked);
                    mSingleChoiceButton.setChecked(false);
                } else {
                    mMultiChoiceButton.setChecked(isChecked);
                }
            }
        });

        // Needs fragment arguments to be set. A non-empty value becomes cidList, takes precedence
        // over catidsc in sendCheck, and the scope rows are hidden so it cannot be changed.
        cidList = getArguments().getString(DEFAULT_SCALE, "");//传值

        if (!StringUtil.isEmpty(cidList)) {
            this.getView().findViewById(R.id.check_send_area_layout).setVisibility(View.GONE); //发布范围  灰色，不让点击
            this.getView().findViewById(R.id.general_send_area_tip).setVisibility(View.GONE);
        }

    }


    /**
     * Holds one row's views; a new holder is made on every getView call rather than reused through
     * convertView.
     */
    class ViewHolder {
        EditText mProgressTXT;
        Button mButton;
        Button mImageButton;
        ImageView imageView;
    }

    /**
     * Runs on a background thread. It uploads the image thumbnail and stores the response on the
     * item whatever its code; only a 200 response later shows the image and adds filepath and
     * filename in sendCheck. The refresh is posted to the list view because the adapter must be
     * notified on the UI thread. On an exception the trace is printed and the item keeps its old
     * value.
     */
    @Background
    void uploadImage(ChosenImage image,OptionItem item){
        try {
            UploadFileResponse uploadFileResponse = publicApi.uploadFile(new File(image.getFileThumbnail()));
            item.uploadFile = uploadFileResponse;
            if(uploadFileResponse.getCode()!=200){
                showToast(uploadFileResponse.getMsg());
            }
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles four buttons: send, deadline picker, scope picker and add option.
     */
    @Click({R.id.check_send_button,R.id.check_msg_type_layout,R.id.check_send_area_layout,R.id.check_add_selected_button})
    void onAction(View v){
        switch (v.getId()) {
            case R.id.check_send_button:
                // Checks run in this order: every option has non-blank trimmed text, vote content,
                // deadline, scope, then at least one option. An empty list passes this loop and is
                // stopped by the size check below.
                if (options != null) {
                    for (OptionItem optionItem : options) {
                        if (optionItem.content.trim().isEmpty()) {
                            Toast.makeText(getActivity(), "请输入投票选项内容", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (check_content_edit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "请输入投票内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (tDate == 0) {
                    Toast.makeText(getActivity(), "请选择截止时间！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A scope must come from cidList (argument or picker) or from the saved catidsc.
                if (cidList.equals("") && catidsc == -1) {
                    Toast.makeText(getActivity(), "请选择发布范围！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (options == null||options.size() == 0) {
                    Toast.makeText(getActivity(), "请添加投票选项！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request starts before the dialog is shown. The dialog is created once,
                // reused on later sends, and cancelled in onDataReady.
                sendCheck();

                if (pgd == null) {
                    pgd = new ProgressDialog(getActivity());
                    pgd.setMessage("请稍候...");
                }
                pgd.show();
                break;
            case R.id.check_msg_type_layout: //投票截至时间
                Bundle mBundle = new Bundle();
                mBundle.putString("title","选择日期时间");
                mBundle.putInt("dialogType", 1);
                // ChanageReceiver's com.addprogram branch is what fills check_msg_type and tDate.
                impContext.startActivity(TimeSelecteDialog.class, mBundle);
                break;
            case R.id.check_send_area_layout: //圈子选择  信息发布范围
                Bundle areaBundle = new Bundle();
                areaBundle.putInt("type", 8);
                areaBundle.putString("title1", currentProfile.name);
                areaBundle.putString("title2", "信息发布范围");
                // ChanageReceiver's com.change branch with "which" 6 is what updates cidList and
                // the scope label.
                impContext.startActivity(Pb2Activity.class, areaBundle);
                break;

            // The new option is appended with empty text, so sending is rejected until the user
            // types into it.
            case R.id.check_add_selected_button:
                Log.i("devlog", "check_add_selected_button");
                optionCount++;

                OptionItem item = new OptionItem();
                item.content = "";
                options.add(item);
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
        }


    }




    /**
     * Forwarding lets the camera and gallery results reach the listeners attached in
     * ProgramAdapter's image popup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //图片选择相册 和 拍照
        mImagePickerManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(changeReceiver);
    }

    /**
     * Applies results sent back by the deadline and scope screens to this fragment's fields and
     * labels.
     */
    class ChanageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.addprogram")) {
                check_msg_type.setText(intent.getStringExtra("tdata"));
                // The "date" extra is parsed as an int; a missing or non-numeric value makes
                // parseInt throw.
                tDate = Integer.parseInt(intent.getStringExtra("date"));
            } else if (intent.getAction().equals("com.change")) {
                int param = intent.getIntExtra("which", -1);
                switch (param) {
                    case 6: //圈子改变--个人圈子改变
                        Log.i("devlog", "intent.getStringExtra" + intent.getStringArrayListExtra("name"));
                        ArrayList<String> name = intent.getStringArrayListExtra("name");
                        // cidList is rebuilt by joining idList entries at the indices of name with
                        // no separator, so idList must be at least as long as name. For example,
                        // ids "3," and "7," give "3,7,", which sendCheck trims to "3,7".
                        cidList = "";
                        idList = intent.getStringArrayListExtra("idList");
                        for (int i = 0; i < name.size(); i++) {
                            cidList += idList.get(i);
                        }
                        // With an empty name list, cidList becomes "" while the earlier label
                        // stays on screen.
                        if (name.size() > 0) {
                            check_sendarea_text.setText("已设置发布范围");
                        }
                        break;
                }
            }
        }
    }



    public class ProgramAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ProgramAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OptionItem optionItem = options.get(position);
            // A fresh row is inflated on every call, ignoring convertView, so each row's listeners
            // are bound to its current position and item.
            View itemView = mInflater.inflate(R.layout.view_program_item, null);

            final ViewHolder holder = new ViewHolder();
            holder.mProgressTXT = (EditText) itemView.findViewById(R.id.program_one);
            holder.mButton = (Button) itemView.findViewById(R.id.check_program_delete);
            holder.mImageButton = (Button) itemView.findViewById(R.id.check_program_image);
            holder.imageView = (ImageView) itemView.findViewById(R.id.imageView);

            holder.mProgressTXT.setText(optionItem.content);

            //删除按钮
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when this row was built; the notify calls
                    // rebuild every row, so the remaining rows get new positions.
                    options.remove(position);
                    adapter.notifyDataSetInvalidated();

                    adapter.notifyDataSetChanged();
                }
            });

            // The image is shown only after a successful upload; a failed upload leaves the view
            // empty.
            if(optionItem.uploadFile!=null && optionItem.uploadFile.getCode()==200){
                ImageUtils.load(getContext(),optionItem.uploadFile.getFilepath(),holder.imageView);
            }

            holder.mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> strs = new ArrayList<>();
                    strs.add("拍照");
                    strs.add("相册");

                    // The delete entry is offered only while the image view shows a drawable, and
                    // it is then index 2.
                    if (holder.imageView.getDrawable() != null) {
                        strs.add("删除图片");
                    }
                    final PopupWindowSpanner popupSpanner = new PopupWindowSpanner(getActivity(), strs);
                    popupSpanner.show(view, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Indices follow the order of strs: 0 takes a photo, 1 picks from the
                            // gallery, 2 deletes the image.
                            if (position == 0) {
                                mImagePickerManager.takePicture(false, new ImagePickerManager.ImagePickerListener() {
                                    @Override
                                    public void onImageChosen(ChosenImage chosenImage) {
                                        uploadImage(chosenImage,optionItem);
                                    }

                                    @Override
                                    public void onError(String s) {
                                        showToast(s);
                                    }
                                });
                            } else if(position == 1){
                                mImagePickerManager.chooseImage(false, new ImagePickerManager.ImagePickerListener() {
                                    @Override
                                    public void onImageChosen(ChosenImage chosenImage) {
                                        uploadImage(chosenImage,optionItem);
                                    }

                                    @Override
                                    public void onError(String s) {
                                        showToast(s);
                                    }
                                });
                            } else if(position == 2){
                                // With uploadFile cleared, sendCheck no longer adds filepath or
                                // filename for this option.
                                optionItem.uploadFile = null;
                                holder.imageView.setImageDrawable(null);
                            }
                            popupSpanner.dismiss();
                        }
                    });
                }
            });

            // Copies each edit into the item; validation and sendCheck read option text only from
            // the items, not from the views.
            holder.mProgressTXT.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    optionItem.content = holder.mProgressTXT.getText().toString();

                }
            });

            return itemView;
        }
    }


    /**
     * content holds the option text; uploadFile stays null until an upload returns a response.
     */
    class OptionItem {
        public String content;
        public UploadFileResponse uploadFile;
    }



    /**
     * ECOnlineData delivers the send response here. A null result is ignored and leaves the dialog
     * showing. Success is detected by an exact match on the server message, and then a
     * MessageEvent with 0 is posted before the activity finishes.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result) {

        if (result != null) {
            try {
                if (pgd != null) {
                    pgd.cancel();
                }

                Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                if (result.getString("msg").equals("发布投票成功")) {
                    EventBus.getDefault().post(new MessageEvent(0));
                    // The fragment may already be detached when the response arrives, so the
                    // activity is checked before finishing.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }

    SharedPreferences sharedPreferences;
    ProgressDialog pgd;

    //发送投票
    public void sendCheck() {
        // Builds the request body from the fields set by the radio listeners, the receiver and the
        // option rows.
        JSONObject checkparaInfo = null;
        if (cidList.endsWith(",")) {
            // The range picker's ids each end with a comma: the trailing one is dropped. A preset
            // group id (DEFAULT_SCALE) is sent unchanged.
            cidList = cidList.substring(0, cidList.length() - 1); //去掉最后一个字符
        }
        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("uid", Integer.parseInt(ruid));
            checkparaInfo.put("votetype", votetype);
            checkparaInfo.put("vote_time", tDate);
            checkparaInfo.put("optiontype", optiontype);
            // cidList takes precedence over catidsc; scale is sent as a string from cidList and as
            // an int from catidsc.
            if (cidList.length() > 0 && !cidList.equals("")) {//如果有指定圈子，圈子id就是指定圈子id
                checkparaInfo.put("scale", cidList);  //发布范围
            } else {
                checkparaInfo.put("scale", catidsc);
            }
            checkparaInfo.put("content", check_content_edit.getText().toString());

            JSONArray optionsJson = new JSONArray();

            for (OptionItem item : options) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("option", item.content);
                if(item.uploadFile != null && item.uploadFile.getCode()==200){
                    jsonObject.put("filepath",item.uploadFile.getFilepath());
                    jsonObject.put("filename",item.uploadFile.getFilename());
                }
                optionsJson.put(jsonObject);
            }
            // The options go out as a JSON string inside the body, e.g.
            // [{"option":"A"},{"option":"B","filepath":"…","filename":"…"}], with the file keys
            // added only for successful uploads.
            checkparaInfo.put("option", optionsJson.toString()); //选项和选项对应的图片路径
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to the vote endpoint and routes the reply to onDataReady through the listener set
        // below.
        ECOnlineData checkdataTask = new ECOnlineData(Constant.sendmsgtoupiao);
        checkdataTask.setOnlineDataReadyListener(this);
        checkdataTask.execute(checkparaInfo.toString());
    }

    /**
     * Builds the generated MsgCheckFragment_ subclass, which binds the injected views and the
     * click handler in onAction.
     */
    public static MsgCheckFragment newInstance() {
        return MsgCheckFragment_.builder().build();
    }
}
