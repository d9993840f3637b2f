package com.pelrador.net;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class ECOnlineData extends AsyncTask<String, JSONObject, JSONObject>
{
    private OnlineDataReadyListener mListener = null; // 接收该类数据监听者
    private int mTypeCode; // 该数据集的类型标识
    private int mPageItemTypeCode; // 页面数据集的子类型标识

    public void setOnlineDataReadyListener(OnlineDataReadyListener listener)
    {
        mListener = listener;
    }

    // 构造函数
    public ECOnlineData(int typeCode)
    {
        mTypeCode = typeCode;
    }

    @Override
    protected JSONObject doInBackground(String... params)
    {
        JSONObject jSONObject = null;

        // 获取网络数据，标准的json格式
        try
        {
            String strBuildUrl = "";
            if (mTypeCode == 1) {

                strBuildUrl = "https://api.example/index.php/Api/Public/sendchecknum_phone.html";

            } else if (mTypeCode == 2) {
                strBuildUrl = "https://api.example/index.php/Api/Member/reg_phone.html";
            } else if (mTypeCode == 3) {

                strBuildUrl = "https://api.example/index.php/Api/Member/findpassword_phone.html";
            } else if (mTypeCode == 4) {
                strBuildUrl = "https://api.example/index.php/Api/Member/reg_email.html";

            } else if (mTypeCode == 5) {
                strBuildUrl = "https://api.example/index.php/Api/Public/sendchecknum_email.html";
            } else if (mTypeCode == 6) {
                strBuildUrl = "https://api.example/index.php/Api/Member/login.html";
            } else if (mTypeCode == 7) {

                strBuildUrl = "https://api.example/index.php/Api/Member/findpassword_email.html";
            } else if (mTypeCode == 8) {
                strBuildUrl = "https://api.example/index.php/Api/Member/ucenter.html";
            } else if (mTypeCode == 9) {
                strBuildUrl = "https://api.example/index.php/Api/Member/changepassword.html";
            } else if (mTypeCode == 10) {
                strBuildUrl = "https://api.example/index.php/Api/Member/setrole.html";
            } else if (mTypeCode == 11) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registering_phone.html";
            } else if (mTypeCode == 12) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registering_email.html";
            } else if (mTypeCode == 13) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registered.html";
            } else if (mTypeCode == 14) {
                strBuildUrl = "https://api.example/index.php/Api/Member/attentionlist.html";
            } else if (mTypeCode == 15) {
                strBuildUrl = "https://api.example/index.php/Api/Public/getarea.html";
            } else if (mTypeCode == 18) {
                strBuildUrl = "https://api.example/index.php/Api/School/search.html";
            } else if (mTypeCode == 19) {
                strBuildUrl = "https://api.example/index.php/Api/Member/delrole.html";
            } else if (mTypeCode == 20) {
                strBuildUrl = "https://api.example/index.php/Api/Member/attention.html";
            } else if (mTypeCode == 21) {
                strBuildUrl = "https://api.example/index.php/Api/Member/unattention.html";
            } else if (mTypeCode == 22) {
                strBuildUrl = "https://api.example/index.php/Api/School/messagelist.html";
            } else if (mTypeCode == 23) {
                strBuildUrl = "https://api.example/index.php/Api/School/getinfo.html";
            } else if (mTypeCode == 24) {
                strBuildUrl = "https://api.example/index.php/Api/School/getcourse.html";
            } else if (mTypeCode == 25) {
                strBuildUrl = "https://api.example/index.php/Api/Message/getlist.html";
            } else if (mTypeCode == 26) {
                strBuildUrl = "https://api.example/index.php/Api/Member/getrolestatus.html";
            } else if (mTypeCode == 27) {
                strBuildUrl = "https://api.example/index.php/Api/Group/getlist.html";
            } else if (mTypeCode == 28) {
                strBuildUrl = "https://api.example/index.php/Api/Message/addInfo.html";
            } else if (mTypeCode == 29) {
                strBuildUrl = "https://api.example/index.php/Api/Message/scale_school.html";
            } else if (mTypeCode == 30) {
                strBuildUrl = "https://api.example/index.php/Api/Message/scale_class.html";
            } else if (mTypeCode == 31) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/addVote.html";
            } else if (mTypeCode == 16) {
                strBuildUrl = "https://api.example/index.php/Api/Message/messagelist.html";
            } else if (mTypeCode == 32) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/show.html";
            } else if (mTypeCode == 33) {
                strBuildUrl = "https://api.example/index.php/Api/Group/getgropmember.html";
            } else if (mTypeCode == 34) {
                strBuildUrl = "https://api.example/index.php/Api/Group/delgropmember.html";
            } else if (mTypeCode == 35) {
                strBuildUrl = "https://api.example/index.php/Api/Group/quit.html";
            } else if (mTypeCode == 36) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/vote.html";
            } else if (mTypeCode == 37) {
                strBuildUrl = "https://api.example/index.php/Api/Message/reply.html";
            } else if (mTypeCode == 36) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/vote.html";
            } else if (mTypeCode == 38) {
                strBuildUrl = "https://api.example/index.php/Api/Group/docheck.html";
            } else if (mTypeCode == 47) {
                strBuildUrl = "https://api.example/index.php/Api/Group/docheck1.html";
            } else if (mTypeCode == 17) {
                strBuildUrl = "https://api.example/index.php/Api/Message/search_role.html";
            } else if (mTypeCode == 39) {
                strBuildUrl = "https://api.example/index.php/Api/Message/hit.html";
            } else if (mTypeCode == 40) {
                strBuildUrl = "https://api.example/index.php/Api/Public/getversion.html";
            } else if (mTypeCode == 41) {
                strBuildUrl = "https://api.example/index.php/Api/Message/setremind.html";
            } else if (mTypeCode == 42) {
                strBuildUrl = "https://api.example/index.php/Api/Message/messagetype.html";
            } else if (mTypeCode == 43) {
                strBuildUrl = "https://api.example/index.php/Api/Public/searcharea.html";
            } else if (mTypeCode == 44) {
                strBuildUrl = "https://api.example/index.php/Api/Activity/modify.html";
            } else if (mTypeCode == 45) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registered_email.html";
            } else if (mTypeCode==46){
                strBuildUrl="https://api.example/index.php/Api/Member/addrole_registered_phone.html";

            }
            String strJsonData= NetworkUtil.accessNetworkByPost(strBuildUrl, params[0]); //post
            Log.i("devlog", "result==" + strJsonData);
            //需要对前面的非法字符进行过滤
            strJsonData = strJsonData.trim();
            // 转json对象
            jSONObject = new JSONObject(strJsonData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("error", "ECOnlineData doInBackground exception:" + e.toString());
        }

        return jSONObject;
    }

    @Override
    protected void onPostExecute(JSONObject dataList)
    {
        // 完成逻辑
        if(mListener != null)
            mListener.onDataReady(mTypeCode, mPageItemTypeCode, dataList);
    }

    // 该类数据监听者
    public interface OnlineDataReadyListener
    {
        /**
         * 数据准备就绪
         * @param typeCode 数据类型标识
         * @param pageItemTypeCode 页面数据类型标识
         * @param dataList 该类数据列表
         */
        void onDataReady(int typeCode, int pageItemTypeCode, JSONObject dataList);
    }
}
