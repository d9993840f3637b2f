/*
 * Lets the user write a general message, attach files and publish it. Files picked through the
 * system content chooser, or handed over in a batch to ongetList, are appended to filePath, which
 * AnnexAdapter shows as rows. Each new path is also queued in stackList. uploadFile sends only the
 * head of that queue, and each success removes the head and asks the handler to start the next, so
 * uploads run one at a time. The message type and send range arrive as "com.change" broadcasts,
 * which ChanageReceiver turns into catid and cidList; sendMessage then posts the content with
 * every uploaded file's server path and name, and a success reply closes the host activity.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenFile;
import com.kbeanie.imagechooser.threads.FileProcessorListener;
import com.kbeanie.imagechooser.threads.FileProcessorThread;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.client.ApiCallback;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.PublicApi;
import com.pelrador.client.model.UploadFileResponse;
import com.pelrador.config.Constant;
import com.pelrador.model.MessageEvent;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.ImageSector.ImageSelectorActivity;
import com.pelrador.widget.dialog.RoleSelecteDialog;
import com.pelrador.widget.listview.NoScrollListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnlineDataReadyListener so the publish request reports back through onDataReady.
 * Implements OnTouchListener for the content edit box, the only view given this listener.
 */
public class GeneralFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener, View.OnTouchListener{
    /**
     * 参数键：预设的发布范围
     */
    public final static String DEFAULT_SCALE = "GeneralFragment.DEFAULT_SCALE";

    /**
     * Arguments start as an empty Bundle. A caller that wants a preset range puts DEFAULT_SCALE
     * into getArguments() before the view is built, because onCreateView reads it there.
     */
    public static GeneralFragment newInstance() {
        GeneralFragment mFragment = new GeneralFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public String getTitle() {
        return "发布一般信息";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, null);
        ViewUtils.inject(this,view);
        // filePath is created here and the adapter holds the same list object, so adds and removes
        // on filePath appear in the list after a notify.
        filePath = new ArrayList<String>();
        adapter = new AnnexAdapter(getActivity(),filePath);
        mlistListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mlistListView.setAdapter(adapter);
        sharedPreferences=getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
        // ruid copies currentProfile.uid. sendMessage parses it with Integer.parseInt, so it must
        // hold a decimal integer.
        ruid = currentProfile.uid;
        // The receiver is registered when the view is built and unregistered in onDestroy; it
        // brings the type and range picks into this fragment.
        cr = new ChanageReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.change");
        getActivity().registerReceiver(cr, filter);

        generalmsg_content_edit.setOnTouchListener(this);
        // Type names load asynchronously into listadapter; until the reply arrives, the type
        // picker is given an empty list.
        getMessageType();
        // A non-empty DEFAULT_SCALE fixes the range. It is sent unchanged as scale, and the range
        // row and its tip are hidden so the range picker can't be opened from this screen.
        String scale = getArguments().getString(DEFAULT_SCALE,"");
        if(!StringUtil.isEmpty(scale))
        {
            cidList = scale;
            view.findViewById(R.id.general_send_area_layout).setVisibility(View.GONE);
            view.findViewById(R.id.general_send_area_tip).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * ViewUtils.inject in onCreateView binds the five listed view ids to this handler.
     */
    @OnClick(value = { R.id.general_msg_type_layout, R.id.generalmsg_send_button,
            R.id.general_send_area_layout, R.id.general_addImage_button,R.id.general_addannex_button})
    private void onAction(View view) {
        switch (view.getId()) {
            case R.id.general_send_area_layout:
                Bundle bundle = new Bundle();
                // ChanageReceiver's range branch checks for this same which value, 6.
                bundle.putInt("type", 8);
                bundle.putString("title1", currentProfile.name);
                bundle.putString("title2", "信息发布范围");
                bundle.putInt("which", 6);
                impContext.startActivity(Pb2Activity.class, bundle);
                break;
            case R.id.generalmsg_send_button:
                // timeStr is not assigned anywhere else in this class, so remind_time goes out as
                // an empty string.
                if(timeStr == null){
                    timeStr = "";
                }
                // Checks run in order and only the first failing one is reported: empty content,
                // no type, then no range. The range counts as missing only while cidList is still
                // "0" and catidsc is -1.
                if (generalmsg_content_edit.getText().toString().equals("")) {
                    Toast.makeText(getActivity(),
                            "请输入内容！", Toast.LENGTH_SHORT).show();
                }
                else if (catid == 0) {
                    Toast.makeText(getActivity(),
                            "请选择信息类型！", Toast.LENGTH_SHORT).show();
                }
                else if(cidList.equals("0") && catidsc == -1){
                    Toast.makeText(getActivity(),
                            "请选择发布范围！", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The progress dialog is created once and reused; onDataReady cancels it when
                    // a non-null reply arrives.
                    if(pgd==null){
                        pgd = new ProgressDialog(getActivity());
                        pgd.setMessage("请稍候...");
                    }
                    pgd.show();
                    // isUploading is 1 while an upload request is running. Choosing 是 sends only
                    // the files already in uploadedFiles, because unfinished ones have no entry
                    // there yet.
                    if(1 == isUploading)
                    {
                        AlertDialog.Builder b = new AlertDialog.Builder(
                                getActivity()).setTitle("提示")
                                .setMessage("忽略未上传完的文件？");
                        b.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                sendMessage();
                            }
                        }).setNeutralButton("否", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
                    }
                    else
                    {
                        sendMessage();
                    }

                }
                break;
            case R.id.general_msg_type_layout:
                Bundle mBundle = new Bundle();
                // ChanageReceiver's type branch checks for which value 4 and turns the picked name
                // back into catid from its position in listadapter.
                mBundle.putInt("which", 4);
                mBundle.putString("title", "信息类型");
                mBundle.putInt("dialogType", 1);
                mBundle.putStringArrayList("listadapter", listadapter);
                impContext.startActivity(RoleSelecteDialog.class,mBundle);
                break;
            case R.id.general_addannex_button:
                // Any file type may be picked; the result returns to onActivityResult with request
                // code 1.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 1);
                break;
            case R.id.general_addImage_button:
                impContext.startActivity(ImageSelectorActivity.class, null, 888);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so every OK result is handled as a chosen file.
        if (resultCode == Activity.RESULT_OK) {
            data.getData();
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // FileProcessorThread takes the chooser's URI string, resolves it to a local file
                // in the background, and reports the path to onProcessedFile or an error text to
                // onError.
                String dataString = data.getDataString();
                FileProcessorThread thread = new FileProcessorThread(dataString,
                        "MuGuo", false);
                thread.setContext(getContext());
                thread.clearOldFiles(true);
                thread.setListener(new FileProcessorListener() {

                    @Override
                    public void onProcessedFile(ChosenFile chosenFile) {
                        System.out.println(chosenFile.getFilePath());
                        final String path = chosenFile.getFilePath();
                        // The list and the queue are changed inside a post to the list view, so
                        // the change runs on the UI thread, where the adapter also reads them.
                        mlistListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!StringUtil.isEmpty(path)){
                                    PathBean bean = new PathBean();
                                    // A path already in filePath is refused. This keeps one file
                                    // from being queued twice or sharing a key in uploadedFiles.
                                    if(!filePath.contains(path))
                                    {
                                        filePath.add(path);
                                        bean.path = path;
                                        // position is the path's index in filePath at the moment
                                        // it is queued; the adapter uses it to choose which row
                                        // shows progress.
                                        bean.position = filePath.size() - 1;
                                        stackList.add(bean);
                                        adapter.setList(filePath);
                                        adapter.notifyDataSetChanged();
                                        // A request starts only when none is running. Otherwise
                                        // the new entry waits in stackList until onSuccess starts
                                        // the next one through handler message 2.
                                        if(0 == isUploading)
                                            uploadFile(new File(path), filePath.size() - 1, 1);
                                    }
                                    else
                                    {
                                        Toast.makeText(
                                                getActivity(),
                                                "上传队列中已存在该文件",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
                thread.start();
            } else {
                Toast.makeText(getActivity(),
                        "没有SD卡",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Appends a batch of paths the same way onActivityResult appends one: duplicates get a toast,
     * and each new path gets a queue entry. The list is then refreshed through the handler, and
     * uploading starts if it is idle.
     */
    public void ongetList(ArrayList<String> arr) {
        for(int i = 0; i<arr.size(); i ++)
        {
            if(!filePath.contains(arr.get(i)))
            {
                filePath.add(arr.get(i));
                PathBean bean = new PathBean();
                bean.path = arr.get(i);
                bean.position = filePath.size() - 1;
                stackList.add(bean);
            }
            else
            {
                Toast.makeText(getActivity(),
                        "重复图片"+arr.get(i)+"以去掉",Toast.LENGTH_SHORT).show();
            }

        }
        adapter.setList(filePath);
        handler.sendEmptyMessage(1);
        // The argument is read from the last entry of filePath, so filePath must be non-empty
        // here. The file actually sent is still the head of stackList.
        if(0 == isUploading)
            uploadFile(new File(filePath.get(filePath.size() - 1)), filePath.size() - 1, 2);
    }

    /**
     * Shows one row per path in filePath, with the file name and one status button. Only the row
     * at currentP reflects pro and isFinish; every other row keeps the final label its recycled
     * button already shows, or reads 等待上传.
     */
    public class AnnexAdapter extends BaseAdapter {
        private List<String> list;
        private LayoutInflater mInflater;
        private String[] item_name;
        private String[] item_progress;
        private List<String> progressList;
        private String[] item_stauts;
        /**
         * Upload percentage, 0 to 100, of the row at currentP.
         */
        private long pro;
        /**
         * Set to 1 once the current request ends, by success or by failure; uploadFile sets it
         * back to 0.
         */
        int isFinish;
        /**
         * Row index of the upload being reported, taken from PathBean.position.
         */
        private int currentP;
        public AnnexAdapter(Context context,List<String> paths) {
            list = new ArrayList<>();
            // The given list replaces the one just created, so the adapter shares the caller's
            // list instead of holding its own.
            this.list = paths;
            this.mInflater = LayoutInflater.from(context);
            progressList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List<String> paths) {
            this.list = paths;
        }

        public void setProgress(long pro){
            this.pro = pro;
        }

        public void setPostion(int cPosition){
            currentP = cPosition;
        }

        public void notifyData(){
            notifyDataSetChanged();
        }

        public void updateFinish(int flag){
            isFinish = flag;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is built once for each inflated view and read back from
            // its tag afterwards.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_annex_item, null);
                holder = new ViewHolder();
                holder.mNameTextView = (TextView) convertView
                        .findViewById(R.id.annex_item_name);
                holder.mButton = (Button) convertView
                        .findViewById(R.id.annex_item_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mNameTextView.setText(new File(list.get(position)).getName());
            // Example: pro 40 on the current row shows 40%上传. pro 100 shows 删除 with tag 200. A
            // failure sets pro to 0 and isFinish to 1, so the row shows 重新上传 with tag -200.
            if(currentP == position){
                holder.mButton.setText(pro+"%上传");
                if(pro >= 100){
                    holder.mButton.setText("删除");
                    holder.mButton.setTag(200);
                }
                if(1 == isFinish && pro < 100)
                {

                    holder.mButton.setText("重新上传");
                    holder.mButton.setTag(-200);
                }
            }
            else{
                // For other rows the label is reset only when it is not a final one, so finished
                // or failed rows keep 删除 or 重新上传, and their tag, for as long as their view keeps
                // that text.
                if(!holder.mButton.getText().equals("删除") && !holder.mButton.getText().equals("重新上传")) {
                    holder.mButton.setText("等待上传");
                }
            }
            holder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows cannot be deleted while anything is still queued. This stops the
                    // index-based positions held in stackList from shifting under an upload that is
                    // in progress. A failed row (tag -200) may retry: its entry heads the queue.
                    if(stackList.size() >= 1 && !Integer.valueOf(-200).equals(view.getTag())){
                        Toast.makeText(getActivity(),"当前有未上传完的文件，请稍候删除",Toast.LENGTH_SHORT).show();
                    }
                    else if(view != null && view.getTag()!= null) {
                        // Tag 200 means the upload finished. The path is dropped from
                        // uploadedFiles, so sendMessage no longer attaches it, and the row is
                        // removed from filePath.
                        if (Integer.parseInt(view.getTag().toString()) == 200) {
                            String path = filePath.get(position);
                            if (uploadedFiles.containsKey(path))
                                uploadedFiles.remove(path);
                            filePath.remove(position);
                            AnnexAdapter.this.notifyData();
                        }
                        else if(Integer.parseInt(view.getTag().toString()) == -200){
                            currentP = position;
                            uploadFile(new File(filePath.get(position)), position,2);
                        }
                    }

                }
            });

            return convertView;
        }

    }

    /**
     * Views of one attachment row, stored in the row's tag.
     */
    class ViewHolder {
        TextView mNameTextView;
        Button mButton;
        TextView mProgressTextView;
        TextView mStautsTextView;
    }

    /**
     * One queued upload: the local path and its row index in filePath at the time it was queued.
     */
    class PathBean{
        String path;
        int position;
    }


    PublicApi publicApi = new PublicApi();
    /**
     * FIFO queue of pending uploads. Index 0 is the file being sent or about to be sent, and it is
     * removed only on success.
     */
    private List<PathBean> stackList = new ArrayList<PathBean>();
    /**
     * Sends the PathBean at the head of stackList, whatever file and position are passed in, and
     * does nothing when the queue is empty. Until the callback reports, it shows a non-cancelable
     * dialog, clears isFinish and sets isUploading to 1.
     */
    private void uploadFile(File file, int position, int type) {
        if(stackList.size() >= 1) {
            final PathBean bean = stackList.get(0);
            if(pgl==null){
                pgl = new ProgressDialog(getActivity());
                pgl.setCancelable(false);
            }
            pgl.show();
            adapter.updateFinish(0);
            isUploading = 1;
            try {
                publicApi.uploadFileAsync(new File(bean.path), new ApiCallback<UploadFileResponse>() {

                    @Override
                    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                        // A failure leaves the entry at the head of stackList. The next uploadFile
                        // call, from a retry or from a new pick, resends it.
                        isUploading = 0;
                        // pgl is dismissed through a post to the list view, so the dialog is
                        // touched on the UI thread.
                        mlistListView.post(new Runnable() {
                            @Override
                            public void run() {
                                pgl.dismiss();
                            }
                        });
                        // The failed row shows its retry button, whatever progress it had reached.
                        adapter.setPostion(bean.position);
                        connectERROR();
                    }

                    @Override
                    public void onSuccess(UploadFileResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                        isUploading = 0;
                        System.out.println(result);
                        // uploadedFiles is keyed by local path. sendMessage attaches every value,
                        // and a row's delete removes its key.
                        uploadedFiles.put(bean.path, result);
                        adapter.updateFinish(1);
                        handler.sendEmptyMessage(1);
                        // The head is removed before message 2 is sent, so the next uploadFile
                        // call picks the following entry. Example: with a and b queued, a's
                        // success leaves [b], and message 2 uploads b.
                        stackList.remove(0);
                        if(stackList.size() >=1)
                            handler.sendEmptyMessage(2);

                        mlistListView.post(new Runnable() {
                            @Override
                            public void run() {
                                pgl.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                        if (!done) {
                            adapter.setPostion(bean.position);
                            // Example: 512 of 2048 bytes gives 0.25 × 100 = 25, shown as 25%上传 on
                            // row bean.position.
                            adapter.setProgress((int) ((double) bytesWritten / (double) contentLength * 100));
                            handler.sendEmptyMessage(1);
                        } else {
                            adapter.setPostion(bean.position);
                            adapter.setProgress(100);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

                    }
                });
            } catch (Exception e) {
                // If the request can't be started, the flags are cleared but the entry stays
                // queued.
                isUploading = 0;
                pgl.dismiss();
            }
        }
    }

    AnnexAdapter adapter;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. what 1 refreshes the list and what 2 starts the next queued upload.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what)
            {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // uploadFile sends the new head of stackList; the last-entry arguments do not
                    // choose the file.
                    uploadFile(new File(filePath.get(filePath.size() - 1)), filePath.size() - 1, 2);
                    break;
            }

        }
    };
    private String timeStr;
    ChanageReceiver cr;

    /**
     * Returns the external storage root as a string. sdDir stays null unless storage is mounted,
     * so callers must check that first.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        return sdDir.toString();
    }

    /**
     * Marks the current row failed: progress 0 with isFinish 1 makes getView show 重新上传.
     */
    private void connectERROR() {
        adapter.setProgress(0);
        adapter.updateFinish(1);
        handler.sendEmptyMessage(1);
    }

    private List<String> filePath;

    /**
     * Handles picker results sent as "com.change": which 4 sets the message type, and which 6 sets
     * the send range.
     */
    class ChanageReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().equals("com.change"))) {
                if (4 == intent.getIntExtra("which", -1)) {
                    Log.i("zhang", "intent.getStringExtra"
                            + intent.getStringExtra("name"));
                    for (int i = 0; i < listadapter.size(); i++) {
                        if (intent.getStringExtra("name").equals(
                                listadapter.get(i))) {
                            // catid is the 1-based position of the picked name in listadapter; for
                            // example, the third name gives 3. With no match catid keeps its old
                            // value, and with duplicate names the last match wins.
                            catid = (i + 1);
                        }
                    }
                    mgeneral_msg_type_layout.setText(intent.getStringExtra("name"));

                } else if ( 6 == intent.getIntExtra("which", -1)) {
                    Log.i("zhang", "intent.getStringExtra"
                            + intent.getStringArrayListExtra("name"));
                    ArrayList<String> name=intent.getStringArrayListExtra("name");
                    cidList = "";
                    idList = intent.getStringArrayListExtra("idList");
                    // When SchoolGroupFragment.sList is empty, the range falls back to "0" and the
                    // label to 发送范围, so the send check asks for a range again.
                    if (SchoolGroupFragment.sList.size() == 0) {
                        cidList = "0";
                        mgeneral_send_area_layout.setText("发送范围");
                        SchoolGroupFragment.sList.clear();
                        SchoolGroupFragment.sListId.clear();
                    }
                    Log.i("mylog","getIntExtra"+SchoolGroupFragment.sList.size());
                    // Names are joined with "，" for the label, while ids are concatenated as they
                    // are. For example, ids "3," and "7," give "3,7,". idList must have at least
                    // as many entries as name.
                    for (int i = 0; i < name.size(); i++) {
                        if (i == 0) {
                            mgeneral_send_area_layout.setText(name.get(i));
                        } else {
                            mgeneral_send_area_layout.append("，"+ name.get(i));
                        }
                        cidList += idList.get(i);
                    }
                }
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreateView, using the same cr instance.
        getActivity().unregisterReceiver(cr);

    }


    ArrayList<String> idList;
    private String ruid = "0";
    /**
     * "0" means no range has been chosen; otherwise it holds the concatenated group ids or the
     * DEFAULT_SCALE value.
     */
    private String cidList="0";

    ViewHolder holder;
    /**
     * Maps each local path to the server's reply for that upload; it is filled by onSuccess and
     * read by sendMessage.
     */
    private HashMap<String,UploadFileResponse> uploadedFiles;
    {
        uploadedFiles = new HashMap<>();
    }
    ProgressDialog pgd;
    /**
     * Builds the publish request. Each value in uploadedFiles becomes a {filepath, filename}
     * object, and the array is sent as a JSON string in "file". HashMap order is not defined, so
     * the files need not follow row order.
     */
    public void sendMessage(){
        JSONArray files = new JSONArray();
        for (UploadFileResponse uploadFileResponse : uploadedFiles.values()) {
            HashMap<String, String> file = new HashMap<>();
            file.put("filepath", uploadFileResponse.getFilepath());
            file.put("filename", uploadFileResponse.getFilename());
            files.put(new JSONObject(file));
        }
        // The range picker's ids each end with a comma: the trailing one is dropped. A preset
        // group id (DEFAULT_SCALE) or "0" is sent unchanged.
        if(cidList.endsWith(",")){
            cidList=cidList.substring(0, cidList.length()-1);
        }
        JSONObject checkparaInfo = null;
        try {
            checkparaInfo = new JSONObject();
            // ruid must parse as a decimal int for the request to be built.
            checkparaInfo.put("uid", Integer.parseInt(ruid));
            checkparaInfo.put("catid", catid);
            // scale comes from cidList when it names groups, otherwise from catidsc when that is
            // set; if neither holds, scale is left out of the request.
            if(cidList.length()>0 && !cidList.equals("0")){
                checkparaInfo.put("scale", cidList);
            }else if(catidsc != -1){
                checkparaInfo.put("scale", catidsc);
            }
            checkparaInfo.put("title", "");
            checkparaInfo.put("content",generalmsg_content_edit.getText().toString());
            checkparaInfo.put("remind_time", timeStr);
            checkparaInfo.put("file", files.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches onDataReady because this fragment is registered as the listener.
        ECOnlineData checkdataTask = new ECOnlineData(Constant.sendMsgyiban);
        checkdataTask.setOnlineDataReadyListener(this);
        checkdataTask.execute(checkparaInfo.toString());
    }
    /**
     * Success is recognised only by the exact msg text 发布信息成功. Then a MessageEvent(0) is posted on
     * the default EventBus and the host activity closes. Any other msg is only shown as a toast,
     * and a null result is ignored.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode,
                            JSONObject result) {
        if (result != null) {
            try {
                if(pgd!=null)
                    pgd.cancel();
                Toast.makeText(getActivity(),
                        result.getString("msg"), Toast.LENGTH_SHORT).show();
                if(result.getString("msg").equals("发布信息成功")){
                    EventBus.getDefault().post(new MessageEvent(0));
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @ViewInject(R.id.generalmsg_content_edit)
    private TextView generalmsg_content_edit;

    @ViewInject(R.id.general_msg_type)
    private TextView mgeneral_msg_type_layout;

    @ViewInject(R.id.general_sendarea_text)
    private TextView mgeneral_send_area_layout;

    @ViewInject(R.id.general_all_annex)
    private NoScrollListView mlistListView;

    private int catid=1;
    private int catidsc=-1;
    private ArrayList<String> listadapter=new ArrayList<String>();
    private SharedPreferences sharedPreferences;

    /**
     *获取一般信息类型。
     */
    public void getMessageType() {
        // POSTs an empty JSON object to the message type endpoint and appends each returned name
        // to listadapter in server order. A name's index there becomes catid when it is picked.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            JSONObject checkparaInfo = new JSONObject();
            HttpEntity entity = new StringEntity(checkparaInfo.toString(),
                    "UTF-8");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(
                HttpRequest.HttpMethod.POST,
                "http://app.example/index.php/Api/Message/messagetype.html",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println(error);
                        Toast.makeText(getActivity(),
                                "获取消息类型失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        try {
                            Log.i("lc", "onSuccess===>" + response.result);

                            if (response.result!=null && !"".equals(response.result)) {
                                JSONObject reply = new JSONObject(response.result);
                                // A code other than 200 leaves listadapter unchanged and shows no
                                // toast.
                                if (200 == reply.getInt("code")) {
                                    String relationSt = reply.getString("data");
                                    // data is read as a string and wrapped in an object, so it
                                    // parses as an array whether the server sent an array or an
                                    // array encoded as a string.
                                    String jsonstr = "{\"data\":"+relationSt+"}";
                                    JSONArray jar = new JSONObject(jsonstr).getJSONArray("data");
                                    for (int i = 0; i < jar.length(); i++) {
                                        JSONObject jdata = jar.getJSONObject(i);
                                        listadapter.add(jdata.getString("name"));
                                    }
                                }
                            }
                            else {
                                Toast.makeText(getActivity(),
                                        "获取消息类型失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                            Toast.makeText(getActivity(),
                                    "获取消息类型失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Non-cancelable dialog shown while a file uploads.
     */
    ProgressDialog pgl;
    private String contents;
    /**
     * 1 while an upload request is running, 0 otherwise.
     */
    int isUploading = 0;
    /**
     * While a finger is on the content box, its parent is told not to intercept, so the box can
     * scroll its own text; ACTION_UP lets the parent intercept again. Returning false leaves the
     * event's normal handling to the edit box.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {

            case R.id.generalmsg_content_edit:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(
                                false);

                        break;
                }
                break;
        }
        return false;
    }
/**
 * 多种方式获取Uri对应的文件真实路径
 * @param context
 * @param fileUri
 * @return
 */
public static String  getRealFilePath( final Context context, final Uri fileUri ) {
    // Gives null for a null URI, the decoded path for a file URI, the MediaStore DATA column for a
    // content URI, and null for any other scheme.
    if ( null == fileUri ) return null;
    final String scheme = fileUri.getScheme();
    String data = null;
    if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
        data = fileUri.getEncodedPath();
        if ( data != null ) {
            data=Uri.decode(data);
            ContentResolver cr=context.getContentResolver();
            StringBuffer buff=new StringBuffer();
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=?")
                    .append(")");
            Cursor cur=cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA},  buff.toString(), new String[]{data}, null);
            int index=0;
            int dataIdx=0;
            // The loop keeps the last matching row. The id found is used only to print a content
            // URI, and the value returned is the DATA column, which equals the decoded path
            // because the query matched on it.
            for(cur.moveToFirst();!(cur.isAfterLast());cur.moveToNext()){
                index=cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                index=cur.getInt(index);
                dataIdx=cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                data=cur.getString(dataIdx);
            }
            cur.close();
            if(index!=0){
                Uri u=Uri.parse("content://media/external/images/media/"+index);
                System.out.println("temp uri is :"+u);
            }
        }
        if (data != null)
            return data;
    }
    else if ( ContentResolver.SCHEME_CONTENT.equals( scheme )) {

        final String[] proj ={ MediaStore.MediaColumns.DATA };

        final Cursor cursor = context.getContentResolver().query(fileUri, proj, null, null, null );
        // A content URI with no rows returns null.
        if ( cursor.moveToFirst() ) {
            final int columnIndex = cursor.getColumnIndexOrThrow( MediaStore.MediaColumns.DATA );
            data = cursor.getString( columnIndex );
        }
        cursor.close();
        return data;
    }
    else {
        System.out.println("Uri Scheme:" + fileUri.getScheme());
    }

    return data;
}
    }
