/*
 * Runs one POST request off the main thread and hands the parsed JSON reply to a listener on the
 * main thread. The type code given to the constructor selects the endpoint, and the first argument
 * passed to execute becomes the request body for NetworkUtil.accessNetworkByPost. doInBackground
 * builds the URL, posts, trims the reply and parses it, and any exception is logged and yields
 * null. onPostExecute forwards the type code, the page sub-type and the result to the listener if
 * one is set, so setOnlineDataReadyListener has to be called before the task finishes or the reply
 * is dropped.
 */
package com.pelrador.net;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrador.config.Constant;

import org.json.JSONObject;

public class ECOnlineData extends AsyncTask<String, JSONObject, JSONObject>
{
    /**
     * Left null, the reply is parsed but delivered to no one.
     */
    private OnlineDataReadyListener mListener = null; // 接收该类数据监听者
    /**
     * Selects the URL and is passed back to the listener, so one listener can tell apart the
     * replies of several tasks.
     */
    private int mTypeCode; // 该数据集的类型标识
    private int mPageItemTypeCode; // 页面数据集的子类型标识

    public void setOnlineDataReadyListener(OnlineDataReadyListener listener)
    {
        // Must be set before onPostExecute runs; a later call misses this task's result.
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
        // Stays null on any failure, and that null is exactly what the listener receives.
        JSONObject jSONObject = null;

        // 获取网络数据，标准的json格式
        try
        {
            // Stays empty when the type code matches no branch below; the post is still attempted,
            // and any exception it throws is caught and yields null.
            String strBuildUrl = "";
            // Each branch compares the code against one Constant value and the first match wins,
            // so if two Constant values were equal, the later endpoint could never be reached.
            if (mTypeCode == Constant.check) {

                strBuildUrl = "https://api.example/index.php/Api/Public/sendchecknum_phone.html";

            } else if (mTypeCode == Constant.loginphone) {
                strBuildUrl = "https://api.example/index.php/Api/Member/reg_phone.html";
            } else if (mTypeCode == Constant.wangjimima) {

                strBuildUrl = "https://api.example/index.php/Api/Member/findpassword_phone.html";
            } else if (mTypeCode == Constant.loginemail) {
                strBuildUrl = "https://api.example/index.php/Api/Member/reg_email.html";

            } else if (mTypeCode == Constant.checkemail) {
                strBuildUrl = "https://api.example/index.php/Api/Public/sendchecknum_email.html";
            } else if (mTypeCode == Constant.denglu) {
                strBuildUrl = "https://api.example/index.php/Api/Member/login.html";
            } else if (mTypeCode == Constant.wangjimimaemail) {

                strBuildUrl = "https://api.example/index.php/Api/Member/findpassword_email.html";
            } else if (mTypeCode == Constant.myinfo) {
                strBuildUrl = "https://api.example/index.php/Api/Member/ucenter.html";
            } else if (mTypeCode == Constant.modifypwd) {
                strBuildUrl = "https://api.example/index.php/Api/Member/changepassword.html";
            } else if (mTypeCode == Constant.szjszt) {
                strBuildUrl = "https://api.example/index.php/Api/Member/setrole.html";
            } else if (mTypeCode == Constant.jhtjxssjh) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registering_phone.html";
            } else if (mTypeCode == Constant.jhtjxsyx) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registering_email.html";
            } else if (mTypeCode == Constant.jhtjxs) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registered.html";
            } else if (mTypeCode == Constant.attentionlist) {
                strBuildUrl = "https://api.example/index.php/Api/Member/attentionlist.html";
            } else if (mTypeCode == Constant.hupquchengshi) {
                strBuildUrl = "https://api.example/index.php/Api/Public/getarea.html";
            } else if (mTypeCode == Constant.searchSchool) {
                strBuildUrl = "https://api.example/index.php/Api/School/search.html";
            } else if (mTypeCode == Constant.delrole) {
                strBuildUrl = "https://api.example/index.php/Api/Member/delrole.html";
            } else if (mTypeCode == Constant.attention) {
                strBuildUrl = "https://api.example/index.php/Api/Member/attention.html";
            } else if (mTypeCode == Constant.unattention) {
                strBuildUrl = "https://api.example/index.php/Api/Member/unattention.html";
            } else if (mTypeCode == Constant.messagelist) {
                strBuildUrl = "https://api.example/index.php/Api/School/messagelist.html";
            } else if (mTypeCode == Constant.schoolinfo) {
                strBuildUrl = "https://api.example/index.php/Api/School/getinfo.html";
            } else if (mTypeCode == Constant.getcourse) {
                strBuildUrl = "https://api.example/index.php/Api/School/getcourse.html";
            } else if (mTypeCode == Constant.getqunlist) {
                strBuildUrl = "https://api.example/index.php/Api/Message/getlist.html";
            } else if (mTypeCode == Constant.getrolestatus) {
                strBuildUrl = "https://api.example/index.php/Api/Member/getrolestatus.html";
            } else if (mTypeCode == Constant.getbanjiqunlist) {
                strBuildUrl = "https://api.example/index.php/Api/Group/getlist.html";
            } else if (mTypeCode == Constant.sendMsgyiban) {
                strBuildUrl = "https://api.example/index.php/Api/Message/addInfo.html";
            } else if (mTypeCode == Constant.scale_school) {
                strBuildUrl = "https://api.example/index.php/Api/Message/scale_school.html";
            } else if (mTypeCode == Constant.scale_class) {
                strBuildUrl = "https://api.example/index.php/Api/Message/scale_class.html";
            } else if (mTypeCode == Constant.sendmsgtoupiao) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/addVote.html";
            } else if (mTypeCode == Constant.qunmessagelist) {
                strBuildUrl = "https://api.example/index.php/Api/Message/messagelist.html";
            } else if (mTypeCode == Constant.chakantoup) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/show.html";
            } else if (mTypeCode == Constant.getgroup) {
                strBuildUrl = "https://api.example/index.php/Api/Group/getgropmember.html";
            } else if (mTypeCode == Constant.delgropmember) {
                strBuildUrl = "https://api.example/index.php/Api/Group/delgropmember.html";
            } else if (mTypeCode == Constant.quitgroup) {
                strBuildUrl = "https://api.example/index.php/Api/Group/quit.html";
            } else if (mTypeCode == Constant.vote) {
                strBuildUrl = "https://api.example/index.php/Api/Vote/vote.html";
            } else if (mTypeCode == Constant.reply) {
                strBuildUrl = "https://api.example/index.php/Api/Message/reply.html";
            } else if (mTypeCode == Constant.docheck) {
                strBuildUrl = "https://api.example/index.php/Api/Group/docheck.html";
            } else if (mTypeCode == Constant.docheck1) {
                strBuildUrl = "https://api.example/index.php/Api/Group/docheck1.html";
            } else if (mTypeCode == Constant.search) {
                strBuildUrl = "https://api.example/index.php/Api/Message/search_role.html";
            } else if (mTypeCode == Constant.hit) {
                strBuildUrl = "https://api.example/index.php/Api/Message/hit.html";
            } else if (mTypeCode == Constant.getversion) {
                strBuildUrl = "https://api.example/index.php/Api/Public/getversion.html";
            } else if (mTypeCode == Constant.setremind) {
                strBuildUrl = "https://api.example/index.php/Api/Message/setremind.html";
            } else if (mTypeCode == Constant.messagetype) {
                strBuildUrl = "https://api.example/index.php/Api/Message/messagetype.html";
            } else if (mTypeCode == Constant.searcharea) {
                strBuildUrl = "https://api.example/index.php/Api/Public/searcharea.html";
            } else if (mTypeCode == Constant.modify) {
                strBuildUrl = "https://api.example/index.php/Api/Activity/modify.html";
            } else if (mTypeCode == Constant.addrole_registered_email) {
                strBuildUrl = "https://api.example/index.php/Api/Member/addrole_registered_email.html";
            } else if (mTypeCode==Constant.addrole_registered_phone){
                strBuildUrl="https://api.example/index.php/Api/Member/addrole_registered_phone.html";

            }
            // params[0] requires execute to be given at least one argument; with none, the index
            // error is caught below and the result is null, as it also is when a null reply makes
            // the following trim throw.
            String strJsonData= NetworkUtil.accessNetworkByPost(strBuildUrl, params[0]); //post
            // Logs the whole raw reply under the devlog tag before it is parsed.
            Log.i("devlog", "result==" + strJsonData);
            //需要对前面的非法字符进行过滤
            strJsonData = strJsonData.trim();
            // 转json对象
            jSONObject = new JSONObject(strJsonData);
        }
        catch (Exception e)
        {
            // Every failure, whether network, empty URL or malformed JSON, ends here, so the
            // listener sees only null with no reason attached.
            e.printStackTrace();
            Log.i("error", "ECOnlineData doInBackground exception:" + e.toString());
        }

        return jSONObject;
    }

    /**
     * AsyncTask calls this on the main thread after doInBackground, and skips it if the task was
     * cancelled.
     */
    @Override
    protected void onPostExecute(JSONObject result)
    {
        // 完成逻辑
        if(mListener != null)
            mListener.onDataReady(mTypeCode, mPageItemTypeCode, result);
    }

    // 该类数据监听者
    public interface OnlineDataReadyListener
    {
        /**
         * 数据准备就绪
         * @param typeCode 数据类型标识
         * @param pageItemTypeCode 页面数据类型标识
         * @param result 服务器应答的json，请求失败时为null
         */
        void onDataReady(int typeCode, int pageItemTypeCode, JSONObject result);
    }
}
