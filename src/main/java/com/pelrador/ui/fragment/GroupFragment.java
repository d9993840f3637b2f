/*
 * Shows one group's member list together with a QR code that describes the group. onCreateView
 * reads the group from the fragment arguments, starts a member fetch through getdata and draws the
 * QR code once the image view has a size. Every network reply arrives in onDataReady. A
 * member-list reply refills mArrayList and rebuilds the GroupAdapter. A delgropmember reply
 * triggers a new fetch.
 */
package com.pelrador.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.client.model.Group;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.ui.adapter.GroupAdapter;
import com.pelrador.util.ImageUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener {
    @ViewInject(R.id.group_xlist)
    private ListView mgroup_xlist;
    @ViewInject(R.id.qrImageView)
    ImageView qrImageView;
    private GroupAdapter mGroupAdapter;

    @ViewInject(R.id.groupLogoImageView)
    ImageView groupLogoImageView;
    /**
     * Group id parsed from the group's string gid; it is sent with every member request and passed
     * to the adapter.
     */
    private int gid;
    private ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
    String uid;
    /**
     * Taken from the latest member reply and passed to each new adapter; it keeps its old value
     * after a delgropmember reply.
     */
    int ismanager;

    /**
     * The bundle is empty, so the caller must add the serialized group under
     * "GroupDetailFragment.GROUP" before onCreateView reads it.
     */
    public static GroupFragment newInstance() {
        GroupFragment mFragment = new GroupFragment();
        Bundle mBundle = new Bundle();
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, null);
        ViewUtils.inject(this, view);
        qrImageView = (ImageView) view.findViewById(R.id.qrImageView);
        Group group = CrashApplication.JSON.deserialize(getArguments().getString("GroupDetailFragment.GROUP"), Group.class);

        // Integer.parseInt throws NumberFormatException if the group's gid is not a decimal
        // number.
        gid = Integer.parseInt(group.getGid());
        uid = currentProfile.uid;
        // Does nothing when currentProfile.uid is null, so the list stays empty without a
        // logged-in user.
        getdata();
        ImageUtils.loadAvatar(getContext(), group.getGhead(), groupLogoImageView);
        final JSONObject jsonObject = new JSONObject();
        try {
            // These five fields become the QR payload; the name joins group and school, for
            // example "Class 3-North School".
            jsonObject.put("name", group.getGname() + "-" + group.getSchoolname());
            jsonObject.put("sid", group.getSid());
            jsonObject.put("head", "http://school-app.example" + group.getGhead());
            jsonObject.put("gid", group.getGid());
            jsonObject.put("gtype", group.getGtype());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The encoder reads the view's width and height only when this task runs, because during
        // onCreateView the view has not been measured yet and both are 0.
        qrImageView.postDelayed(new Runnable() {//创建延时任务

            @Override
            public void run() {
                try {
                    qrImageView.setImageBitmap(Create2DCode(jsonObject.toString()));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }, 10);
        return view;
    }

    /**
     * Encodes str as a QR code sized to qrImageView. Set modules become opaque black, and every
     * other pixel keeps the array default 0, which is fully transparent in ARGB.
     */
    public Bitmap Create2DCode(String str) throws WriterException {
        //生成二维矩阵,编码时指定大小
        Hashtable hints = new Hashtable();
        // UTF-8 lets non-ASCII group and school names be encoded as they are.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, qrImageView.getWidth(), qrImageView.getHeight(), hints);

       int width = matrix.getWidth();
		int height = matrix.getHeight();
		//二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if(matrix.get(x, y)){
					// Row-major index: in a 200-pixel-wide matrix, module (3, 2) lands at 2*200+3
					// = 403.
					pixels[y * width + x] = 0xff000000;
				}

			}
		}

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A null reply changes nothing. A JSONException after mArrayList.clear() leaves the list
     * empty, and the old adapter stays on screen.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode,
                            JSONObject jsonObject) {
        String jsonString;
        try {
            if (null != jsonObject) {
                // After a deletion the adapter is rebuilt from the current list right away, and it
                // is refreshed again when the member reply started by getdata arrives.
                if(typeCode == Constant.delgropmember) {
                    getdata();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                }else {
                    // The list is cleared before parsing so repeated fetches replace the members
                    // instead of appending duplicates.
                    mArrayList.clear();
                    jsonString = jsonObject.getString("data");
                    JSONObject data = new JSONObject(jsonString);
                    JSONArray members = data.getJSONArray("member");
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject relationObject = members.getJSONObject(i);
                        mArrayList.add(relationObject);
                    }
                    ismanager = data.getInt("ismanager");
                }
                    // Each reply builds a new adapter that receives this fragment, gid and
                    // ismanager, rather than updating the existing one.
                    mGroupAdapter = new GroupAdapter(mActivity, GroupFragment.this, gid,ismanager);
                    mGroupAdapter.setmArrayList(mArrayList);
                    mgroup_xlist.setAdapter(mGroupAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getdata() {

        JSONObject checkparaInfo = null;
        if (uid != null) {
            try {
                checkparaInfo = new JSONObject();
                checkparaInfo.put("gid", gid);
                // Requests page 1 with up to 1000 entries, so one call fetches the whole member
                // list for groups of that size or smaller.
                checkparaInfo.put("num", 1000);
                checkparaInfo.put("p", 1);
                // ruid is sent as a number; a uid that is not decimal throws NumberFormatException
                // here.
                checkparaInfo.put("ruid", Integer.parseInt(uid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ECOnlineData checkdataTask = new ECOnlineData(Constant.getgroup);
            checkdataTask.setOnlineDataReadyListener(this);
            String[] requestParams = {checkparaInfo.toString()};
            checkdataTask.execute(requestParams);
        }
    }
}
