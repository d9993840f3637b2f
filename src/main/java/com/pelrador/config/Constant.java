/*
 * Holds the client's shared settings as compile-time constants: a page size, a server base
 * address, and many endpoint addresses, each built by appending an index.php API path to HOST_URL.
 * From check onward most endpoints come as a pair, an int code declared beside a URL string for
 * the same operation. A few status numbers follow at the end. Being an interface with no methods,
 * it keeps no state and needs no call order; any class can read the values by name or by
 * implementing it.
 */
package com.pelrador.config;

public interface Constant
{

    /**
     * Interface fields are implicitly public, static and final, so although final is left out
     * here, PAGE_SIZE is still a constant and cannot be reassigned at run time.
     */
    public static int PAGE_SIZE = 100;
    /**
     * Every endpoint below is concatenated onto this base. Because each operand is a constant,
     * Java folds the result into a compile-time constant and copies the finished string into each
     * class that reads it. After changing the base, those classes must be recompiled too, not just
     * this one, or they keep the old address.
     */
    public final static String HOST_URL = "http://campus-api.example";
    /**
     * The addresses from here through URL have no int code beside them; they are plain strings,
     * unlike the numbered pairs that start with check.
     */
    public final static String GET_CLASS = HOST_URL
            + "/index.php/Api/Group/getgrade.html";
    public final static String GET_CLASS_NAME = HOST_URL
            + "/index.php/Api/Group/getcourse.html";

    public final static String ADD_GROUP = HOST_URL
            + "/index.php/Api/Group/teacheradd.html";
    public final static String GET_MESSAGE = HOST_URL
            + "/index.php/Api/Message/show.html";

    /**
     * This holds exactly the same path as messagetypeURL further down, so the two names reach one
     * endpoint and either can be used.
     */
    public final static String GET_MESSAGE_TYPE = HOST_URL
            + "/index.php/Api/Message/messagetype.html";

    public final static String ADD_PROGRAM = HOST_URL
            + "/index.php/Api/Activity/addActivity.html";
    public final static String DEL_PROGRAM = HOST_URL
            + "/index.php/Api/Activity/delete.html";

    public final static String GET_PROGRAM = HOST_URL
            + "/index.php/Api/Activity/getactivity.html";
    public final static String STUDENTY_ADD_GROUP = HOST_URL
            + "/index.php/Api/Group/studentadd.html";

    public final static String UPDATE_HEAD = HOST_URL
            + "/index.php/Api/Member/editUserInfo.html";

    public final static String UPLOAD_IMG = HOST_URL
            + "/index.php/Api/Public/uploadFile.html";

    public final static String GET_LOCAL = HOST_URL
            + "/index.php/Api/Public/checkarea.html";

    public final static String URL = HOST_URL
            + "/index.php/Api/Public/sendchecknum_phone.html";// 发送手机验证码

    /**
     * From here the int codes run from check = 1 up to docheck1 = 47, mostly declared just above
     * the URL for the same operation. They are plain ints, so nothing in the language ties a code
     * to its URL; the pairing rests only on declaration order and naming.
     */
    public final static int check = 1;
    public final static int loginphone = 2;
    public final static String LoginURL = HOST_URL
            + "/index.php/Api/Member/reg_phone.html";// 手机号码注册

    public final static int wangjimima = 3;
    public final static String wangjimimaURL = HOST_URL
            + "/index.php/Api/Member/findpassword_phone.html";// 忘记密码手机
    public final static int loginemail = 4;
    public final static String LoginEmailURL = HOST_URL
            + "/index.php/Api/Member/reg_email.html";// 邮箱注册
    public final static int checkemail = 5;
    public final static String checkEmailURL = HOST_URL
            + "/index.php/Api/Public/sendchecknum_email.html";// 发送邮箱验证码
    public final static int denglu = 6;
    public final static String dengluURL = HOST_URL
            + "/index.php/Api/Member/login.html";// 登录
    public final static int wangjimimaemail = 7;
    public final static String wangjimimaemailURL = HOST_URL
            + "/index.php/Api/Member/findpassword_email.html";// 忘记密码邮箱
    public final static int myinfo = 8;
    public final static String myinfoURL = HOST_URL
            + "/index.php/Api/Member/ucenter.html";// 我的信息
    public final static int modifypwd = 9;
    public final static String modifypwdURL = HOST_URL
            + "/index.php/Api/Member/changepassword.html";// 修改密码
    public final static int szjszt = 10;
    public final static String szjsztURL = HOST_URL
            + "/index.php/Api/Member/setrole.html";// 设置角色
    public final static int jhtjxssjh = 11;
    public final static String jhtjxssjhURL = HOST_URL
            + "/index.php/Api/Member/addrole_registering_phone.html";// 激活（将要提交）,手机号
    public final static int jhtjxsyx = 12;
    public final static String jhtjxsyxURL = HOST_URL
            + "/index.php/Api/Member/addrole_registering_email.html";// 激活（将要提交）,邮箱
    public final static int jhtjxs = 13;
    public final static String jhtjxsURL = HOST_URL
            + "/index.php/Api/Member/addrole_registered.html";// 激活（已提交）

    public final static int attentionlist = 14;
    public final static String attentionlistURL = HOST_URL
            + "/index.php/Api/Member/attentionlist.html";// 关注列表

    public final static int hupquchengshi = 15;
    public final static String hupquchengshiURL = HOST_URL
            + "/index.php/Api/Public/getarea.html";// 获取地区列表
    public final static int qunmessagelist = 16;
    public final static String qunmessagelistURL = HOST_URL
            + "/index.php/Api/Message/messagelist.html";// 公告列表
    public final static int search = 17;
    public final static String searchURL = HOST_URL
            + "/index.php/Api/Message/search_role.html";// 搜索
    public final static int searchSchool = 18;
    public final static String searchSchoolURL = HOST_URL
            + "/index.php/Api/School/search.html";// 搜索学校
    public final static int delrole = 19;
    public final static String delroleURL = HOST_URL
            + "/index.php/Api/Member/delrole.html";// 删除角色

    public final static int attention = 20;
    public final static String attentionURL = HOST_URL
            + "/index.php/Api/Member/attention.html";// 关注
    public final static int unattention = 21;
    public final static String unattentionURL = HOST_URL
            + "/index.php/Api/Member/unattention.html";// 取消关注
    /**
     * messagelistURL and qunmessagelistURL both end in messagelist.html, but one lives under
     * School and the other under Message, so they are different endpoints, and codes 22 and 16
     * keep them apart.
     */
    public final static int messagelist = 22;
    public final static String messagelistURL = HOST_URL
            + "/index.php/Api/School/messagelist.html";// 某一个学校的公告列表

    public final static int schoolinfo = 23;
    public final static String schoolinfoURL = HOST_URL
            + "/index.php/Api/School/getinfo.html";//	获取某一学校信息

    public final static int getcourse = 24;
    public final static String getcourseURL = HOST_URL
            + "/index.php/Api/School/getcourse.html";//	获取学校班级列表

    /**
     * getqunlistURL and getbanjiqunlistURL share the file name getlist.html, yet sit under Message
     * and Group respectively. Editing the path of one must not be copied to the other.
     */
    public final static int getqunlist = 25;
    public final static String getqunlistURL = HOST_URL
            + "/index.php/Api/Message/getlist.html";//	获取公告列表
    public final static int getrolestatus = 26;
    public final static String getrolestatusURL = HOST_URL
            + "/index.php/Api/Member/getrolestatus.html";//	获取用户角色信息

    public final static int getbanjiqunlist = 27;
    public final static String getbanjiqunlistURL = HOST_URL
            + "/index.php/Api/Group/getlist.html";//	获取班级群列表
    public final static int sendMsgyiban = 28;
    public final static String sendMsgyibanURL = HOST_URL
            + "/index.php/Api/Message/addInfo.html";//	发公告

    public final static int scale_school = 29;
    public final static String scale_schoolURL = HOST_URL
            + "/index.php/Api/Message/scale_school.html";// 学校

    public final static int scale_class = 30;
    public final static String scale_classURL = HOST_URL
            + "/index.php/Api/Message/scale_class.html";// 班级

    public final static int sendmsgtoupiao = 31;
    public final static String sendmsgtoupiaoURL = HOST_URL
            + "/index.php/Api/Vote/addVote.html";//	发起投票

    public final static int chakantoup = 32;
    public final static String chakantoupURL = HOST_URL
            + "/index.php/Api/Vote/show.html";//	查看投票

    public final static int getgroup = 33;
    public final static String getgroupURL = HOST_URL
            + "/index.php/Api/Group/getgropmember.html";//	获取群成员
    public final static int delgropmember = 34;
    public final static String delgropmemberURL = HOST_URL
            + "/index.php/Api/Group/delgropmember.html";//	删除群成员

    public final static int quitgroup = 35;
    public final static String quitgroupURL = HOST_URL
            + "/index.php/Api/Group/quit.html";//	退出群

    public final static int vote = 36;
    public final static String voteURL = HOST_URL
            + "/index.php/Api/Vote/vote.html";//	投票
    public final static int votemore = 36;
    public final static int reply = 37;
    public final static String replyURL = HOST_URL
            + "/index.php/Api/Message/reply.html";//	回复

    public final static int docheck = 38;
    public final static String docheckURL = HOST_URL
            + "/index.php/Api/Group/docheck.html";//	审核加入
    public final static int hit = 39;
    public final static String hitURL = HOST_URL
            + "/index.php/Api/Message/hit.html";//	点赞

    public final static int getversion = 40;
    public final static String getversionURL = HOST_URL
            + "/index.php/Api/Public/getversion.html";//	获取版本

    public final static int setremind = 41;
    public final static String setremindURL = HOST_URL
            + "/index.php/Api/Message/setremind.html";//	设置提醒信息

    public final static int messagetype = 42;
    public final static String messagetypeURL = HOST_URL
            + "/index.php/Api/Message/messagetype.html";//	信息类型

    public final static int searcharea = 43;
    public final static String searchareaURL = HOST_URL
            + "/index.php/Api/Public/searcharea.html";//	搜索地区

    public final static int modify = 44;
    public final static String modifyURL = HOST_URL
            + "/index.php/Api/Activity/modify.html";//	修改活动

    /**
     * Codes 45 and 46 are the email and phone forms of activation for an already submitted role.
     * They are separate from jhtjxs, code 13, whose endpoint path has no email or phone suffix.
     */
    public final static int addrole_registered_email = 45;
    public final static String addrole_registered_emailURL = HOST_URL
            + "/index.php/Api/Member/addrole_registered_email.html";//	邮箱激活(已提交)

    public final static int addrole_registered_phone = 46;
    public final static String addrole_registered_phoneURL = HOST_URL
            + "/index.php/Api/Member/addrole_registered_phone.html";//	手机激活(已提交)

    /**
     * docheck1 targets docheck1.html, a different path from docheck at code 38, although both
     * carry the same note. Choosing code 38 or 47 is what selects one endpoint or the other.
     */
    public final static int docheck1 = 47;
    public final static String docheck1URL = HOST_URL
            + "/index.php/Api/Group/docheck1.html";//	审核加入

    /**
     * These last three ints are not paired with any URL. Their values, 200, -200 and 888, all lie
     * outside the 1 to 47 range used by the request codes above, so none of them equals a request
     * code.
     */
    public final static int RESULE_OK =200 ;
    public static final int RESULT_ERROR = -200;
    public static final int requst_finish = 888;




}
