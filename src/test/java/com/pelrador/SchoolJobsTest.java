/*
 * Robolectric tests for the school screens: followed schools, a school's page and tab, class
 * contacts, joining classes by scanning or choosing, and reviewing join requests. Set-up goes
 * through the backend's endpoints with AppRun.post: account creates an account only when its login
 * fails, and join, when a join is not accepted at once, approves it through an admin account of
 * that school. Accounts are reused across tests and runs, so these helpers must tolerate data left
 * by earlier calls. Screen helpers find views by their visible text (text, rowOf, tapRow, click)
 * and follow activities the app starts (take, started, next).
 */
package com.pelrador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrador.client.model.Message;
import com.pelrador.listener.MyPushMessageReceiver;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.CaptureActivity;
import com.pelrador.ui.activity.GNActivity;
import com.pelrador.ui.activity.Pb1Activity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.common.FragmentActivity;
import com.pelrador.ui.fragment.RoleTabFragment;
import com.pelrador.ui.fragment.scan.StudentScanResultFragment_;
import com.pelrador.ui.fragment.scan.TeacherScanSchoolFragment_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Followed schools, the school page, contacts, joining classes by scan or by choosing, join requests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolJobsTest {
    /**
     * Shared by every account made through account, including the admin accounts that join
     * creates.
     */
    private static final String PW = "pw1234";

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void backend() {
        AppRun.backend();
    }

    /**
     * Runs after every test; accounts on the backend stay, which is why account looks them up
     * before making them.
     */
    @After
    public void endApp() throws Exception {
        AppRun.newProcess();
    }

    // ------------------------------------------------------------------ set-up through the stand-in's endpoints

    static JSONObject login(String user) throws Exception {
        return AppRun.post("Member/login", new JSONObject().put("username", user).put("password", PW).toString());
    }

    /** An account (made once) with one role of the given Member/setrole type (0: none; 1: admin of the school whose
     *  id ends the name): [account uid, first role uid]. */
    static String[] account(String user, String name, int type) throws Exception {
        // An account that logs in already is reused as it stands, even if it was made with another
        // type.
        if (login(user).optInt("code") != 200) {
            // An address with '@' registers by email: a code is requested first, then read back
            // from the backend to complete reg_email.
            if (user.contains("@")) {
                AppRun.post("Public/sendchecknum_email", new JSONObject().put("email", user).toString());
                AppRun.post("Member/reg_email", new JSONObject().put("email", user).put("password", PW)
                        .put("telverify", server.BackendServer.lastCode(user)).put("realname", name).toString());
            } else {
                AppRun.register(user, PW, name);
            }
            // The role is attached to the account uid from the login reply.
            JSONObject role = new JSONObject().put("uid", login(user).getJSONObject("data").getString("uid")).put("type", type);
            if (type == 1) {
                // The admin username is "admin" plus the name's last character; join passes names
                // ending in the sid, so sid "2" gives "admin2". This holds for the one-digit sids
                // used here.
                role.put("rusername", "admin" + name.substring(name.length() - 1)).put("rpassword", "admin123");
            }
            // Type 0 makes the account without any role.
            if (type != 0) {
                AppRun.post("Member/setrole", role.toString());
            }
        }
        // The relation array sits at the top level of the reply, next to data. With no role, the
        // second element is "", which reviewJoinRequests tests for.
        JSONObject reply = login(user);
        JSONArray roles = reply.getJSONArray("relation");
        return new String[] {reply.getJSONObject("data").getString("uid"), roles.length() == 0 ? "" : roles.getJSONObject(0).getString("uid")};
    }

    /**
     * A reply with no data array gives an empty array, so callers can take length() or loop
     * without a null check.
     */
    static JSONArray data(String path, JSONObject query) throws Exception {
        JSONObject reply = AppRun.post(path, query.toString());
        return reply.optJSONArray("data") == null ? new JSONArray() : reply.getJSONArray("data");
    }

    /** The join requests a role sees (Group/getlist). */
    static JSONArray requests(String role) throws Exception {
        // One page of up to 1000 entries, so every request of the role comes back in one call.
        return data("Group/getlist", new JSONObject().put("ruid", role).put("p", 1).put("num", 1000));
    }

    /** The role joins a class (type 0 student, 1 head teacher, 2 course teacher, 3 school duty); when someone
     *  must approve, a school admin of this class's own (made only then) approves. */
    static void join(String role, String sid, String gid, String type, String cid) throws Exception {
        JSONObject body = new JSONObject().put("uid", role).put("sid", sid).put("gid", gid).put("type", type).put("cid", cid);
        if ("加入成功".equals(AppRun.post(type.equals("0") ? "Group/studentadd" : "Group/teacheradd", body.toString()).getString("msg"))) {
            return;
        }
        // The admin's phone number ends in 90 plus the sid, so sid 1 ends it in 91, and the name
        // ends in the sid, so account gives that admin the school's credentials.
        String admin = account("137001100" + (90 + Integer.parseInt(sid)), "校管理员" + sid, 1)[1];
        JSONArray list = requests(admin);
        // Every request of this role with status "1" is approved with the admin's role uid; other
        // requests are left as they are.
        for (int i = 0; i < list.length(); i++) {
            JSONObject request = list.getJSONObject(i);
            if (request.getString("uid").equals(role) && request.getString("status").equals("1")) {
                AppRun.post("Group/docheck", new JSONObject().put("id", request.getString("applyid")).put("gid", request.getString("gid")).put("ruid", admin).toString());
            }
        }
    }

    /** The head teacher of 北京第一实验小学 二年级(1)班 (gid 12), so that joining it waits for approval. */
    static String[] headTeacher() throws Exception {
        String[] teacher = account("13700110050", "王班主任", 2);
        join(teacher[1], "1", "12", "1", "-1");
        return teacher;
    }

    // ------------------------------------------------------------------ the screen

    /** The first visible view under root whose text is the given one. */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = text(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * The activity's decor view. AlertDialogs have windows of their own and are not searched here,
     * which is why dialogButton is used for them.
     */
    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Waits up to 5 s for the text to appear anywhere on the activity's window.
     */
    static boolean shows(Activity a, String t) throws Exception {
        return AppRun.waitFor(() -> text(screen(a), t) != null, 5000);
    }

    /**
     * The assertion message lists every text on screen, to show what was there instead.
     */
    static void click(Activity a, String t) throws Exception {
        assertTrue("no " + t + " on " + AppRun.texts(screen(a)), shows(a, t));
        text(screen(a), t).performClick();
        // After the click the main looper's clock moves a full second, so animations that end on
        // time, such as page changes, have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a pager's page change ends on the clock
        AppRun.settle(50);
    }

    /** The list row (a direct child of the list) that shows the text. */
    static View rowOf(Activity a, int listId, String t) throws Exception {
        assertTrue("no " + t + " on " + AppRun.texts(screen(a)), shows(a, t));
        View list = a.findViewById(listId);
        View v = text(list, t);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row of a list that shows the given text. */
    static void tapRow(Activity a, int listId, String t) throws Exception {
        AbsListView list = (AbsListView) a.findViewById(listId);
        View v = rowOf(a, listId, t);
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        AppRun.settle(50);
    }

    /**
     * Uses the latest AlertDialog. The label is checked before the tap, so a wrong button fails
     * with its text rather than doing something else.
     */
    static void dialogButton(int which, String label) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        AppRun.settle(50);
    }

    /**
     * Only the latest toast counts, so one replaced by a later toast within the wait is missed.
     */
    static boolean toast(String t) throws Exception {
        return AppRun.waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The next intent the app has started. */
    static Intent take(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Whether the activity has started another one of the app's. */
    static boolean started(Activity from) {
        return shadowOf(from).peekNextStartedActivity() != null;
    }

    /** The activity that the given one started, once it has. */
    static ActivityController<Activity> next(Activity from) throws Exception {
        assertTrue(AppRun.waitFor(() -> started(from), 5000));
        return AppRun.next(from);
    }

    /** Logs in on the app's form, after the app's own logout of whoever was logged in before. */
    static Activity main(String user) throws Exception {
        UserManger.getInstance().isLogin();
        UserManger.getInstance().logout();
        return AppRun.login(user, PW).get();
    }

    /** Main screen, contacts tab (通讯录). */
    static Activity contacts(String user) throws Exception {
        Activity main = main(user);
        click(main, "通讯录");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.expandableListView) != null, 5000));
        return main;
    }

    // ------------------------------------------------------------------ jobs

    /** 通讯录 公众号 → + → city → search → 加关注 → listed → 取消关注. */
    @Test
    public void followAndUnfollowASchool() throws Exception {
        // A teacher role, whose role uid is what the follow list on the backend is keyed by.
        String[] follower = account("13700110001", "关注老师", 2);
        Activity main = contacts("13700110001");
        // The followed-schools list, then its + button, opens the search screen.
        main.findViewById(R.id.menuMPImageButton).performClick();
        ActivityController<Activity> listC = next(main);
        Activity list = listC.get();
        AppRun.settle(300);
        list.findViewById(R.id.addImageView).performClick();
        Activity search = next(list).get();
        // The city is chosen on its own screen, which finishes on the tap and leaves the city
        // shown on the search screen.
        search.findViewById(R.id.attentionsearch_add).performClick();
        Activity city = next(search).get();
        tapRow(city, R.id.checkcity_xlist, "上海市");
        assertTrue(city.isFinishing());
        assertTrue(shows(search, "上海市"));
        ((EditText) search.findViewById(R.id.attentionsearch_edit)).setText("明德");
        search.findViewById(R.id.attentionsearch_btn).performClick();
        assertTrue(shows(search, "上海明德中学"));
        // the pull-to-refresh header (下拉刷新) stays hidden until the list is pulled
        assertEquals(0, ((AbsListView) search.findViewById(R.id.attentionsearch_xlist)).getChildAt(0).getHeight());
        AppRun.screenshot(search, "schools-follow-search");
        // Following changes the row's button to 已关注 after the toast.
        click(search, "加关注");
        assertTrue(toast("关注成功"));
        assertTrue(shows(search, "已关注"));
        // Search is closed, and the list is reloaded by its pause and resume.
        search.finish();

        listC.pause().resume();
        assertTrue(shows(list, "上海明德中学"));
        // The backend holds exactly one follow for the role.
        assertEquals(1, data("Member/attentionlist", new JSONObject().put("uid", follower[1])).length());
        AppRun.screenshot(list, "schools-follow-list");
        // Unfollowing asks first; the positive button, labelled 是, confirms.
        click(list, "取消关注");
        Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("是", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the confirmation runs; the server's answer is not in yet
        AbsListView followed = (AbsListView) list.findViewById(R.id.attention_xlist);
        assertEquals(followed.getAdapter().getCount(), followed.getCount()); // the list is told of the removed row at once
        assertTrue(toast("取消关注成功"));
        // After a reload the school is gone from the list and from the backend.
        listC.pause().resume();
        AppRun.settle(300);
        assertNull(text(screen(list), "上海明德中学"));
        assertEquals(0, data("Member/attentionlist", new JSONObject().put("uid", follower[1])).length());
    }

    /** The followed school's green row on 家校 → header, 新闻, 课程安排, 基本信息 (call), menu 取消关注. */
    @Test
    public void visitAFollowedSchool() throws Exception {
        // The writer joins school 2 (gid 2) as school duty, type 3, and posts the news shown on
        // the school page.
        String[] writer = account("13700110021", "宣传老师", 2);
        join(writer[1], "2", "2", "3", "-1");
        AppRun.post("Message/addInfo", new JSONObject().put("uid", writer[1]).put("catid", "3").put("scale", "2")
                .put("title", "明德校园开放日").put("content", "欢迎家长参观。").toString());
        // The visitor follows school 2, so its row appears in the home list.
        String[] visitor = account("13700110020", "访校家长", 2);
        AppRun.post("Member/attention", new JSONObject().put("uid", visitor[1]).put("sid", 2).toString());

        Activity main = main("13700110020");
        // Tapping the followed school's row opens the school page in the generic FragmentActivity.
        tapRow(main, R.id.homeschool_child_listview, "上海明德中学");
        ActivityController<Activity> pageC = next(main);
        Activity page = pageC.get();
        assertEquals(FragmentActivity.class, page.getClass());
        assertTrue(shows(page, "上海市"));
        assertTrue(shows(page, "欢迎家长参观。"));
        AppRun.screenshot(page, "schools-school-news");

        // Each tab label is clicked in turn, and its content is awaited.
        click(page, "课程安排");
        assertTrue(shows(page, "英语"));
        assertTrue(shows(page, "听说读写综合训练。"));
        click(page, "基本信息");
        assertTrue(shows(page, "上海市徐汇区明德路2号"));
        AppRun.screenshot(page, "schools-school-info");
        // Tapping the phone number asks first; 是 starts an ACTION_CALL with a tel: URI of the same
        // number.
        click(page, "021-60000002");
        dialogButton(DialogInterface.BUTTON_POSITIVE, "是");
        Intent call = take(page);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-60000002", call.getDataString());

        // the phone is turned; the header then folds up and opens again under the user's finger
        page = pageC.recreate().get();
        // Lets the recreated page finish its loads before the header is dragged.
        AppRun.idle();
        View scrollable = page.findViewById(R.id.scrollableLayout);
        // Dragging up by 300 folds the header (scrollY above 0); dragging back down by 300 returns
        // it to exactly 0.
        drag(scrollable, -300);
        assertTrue(scrollable.getScrollY() > 0);
        drag(scrollable, 300);
        assertEquals(0, scrollable.getScrollY());

        // The menu's 取消关注 also asks first; on success the page closes and the backend's follow
        // list is empty.
        page.findViewById(R.id.menuImageView).performClick();
        click(page, "取消关注");
        dialogButton(DialogInterface.BUTTON_POSITIVE, "是");
        assertTrue(toast("取消关注成功"));
        assertTrue(page.isFinishing());
        assertEquals(0, data("Member/attentionlist", new JSONObject().put("uid", visitor[1])).length());
    }

    /** The ids of the messages a list shows, in order. */
    static List<String> messageIds(AbsListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Message) {
                ids.add(((Message) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The school tab (Pb2 11) of a school: its news a page at a time, 课程, then the news again; closed, it listens
     *  no more. */
    @Test
    public void pageThroughASchoolTab() throws Exception {
        // The writer joins school 1 (gid 1) as school duty, so it may post that school's news.
        String[] writer = account("13700110070", "校务老师", 2);
        join(writer[1], "1", "1", "3", "-1");
        // The whole news list of school 1 in one page of 1000, in the server's order.
        JSONObject all = new JSONObject().put("sid", 1).put("uid", writer[1]).put("p", 1).put("num", 1000);
        // Tops the news up to 25 from the current count, so later runs on the same backend post
        // none; with 3 already there, 22 are posted.
        for (int i = data("Message/messageListBySchool", all).length(); i < 25; i++) {
            AppRun.post("Message/addInfo", new JSONObject().put("uid", writer[1]).put("catid", "1").put("scale", "1")
                    .put("title", "").put("content", "校务通知" + i).toString());
        }
        // Read after posting, this is the order the tab is compared with.
        JSONArray news = data("Message/messageListBySchool", all);
        main("13700110070");
        // The school tab is Pb2 type 11; the group JSON extra tells it which school to show.
        ActivityController<Pb2Activity> tabC = Robolectric.buildActivity(Pb2Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                Pb2Activity.class).putExtra("type", 11).putExtra("title1", "校务老师").putExtra("title2", "北京第一实验小学")
                .putExtra("SchoolTabFragment.GROUP", "{\"gid\":\"1\",\"sid\":\"1\",\"gname\":\"北京第一实验小学\",\"gtype\":\"7\",\"isremind\":\"0\"}"))
                .setup();
        Activity tab = tabC.get();
        AbsListView list = (AbsListView) tab.findViewById(R.id.schoolnew_xlist);
        // The first page holds 20 messages, the first of them the server's first.
        assertTrue(AppRun.waitFor(() -> messageIds(list).size() == 20, 5000));
        assertEquals(news.getJSONObject(0).getString("id"), messageIds(list).get(0));
        // Scrolling to the last row makes the footer visible; its parent is the view that takes
        // the tap.
        list.setSelection(list.getCount() - 1);
        assertTrue(shows(tab, "加载更多"));
        ((View) text(screen(tab), "加载更多").getParent()).performClick(); // the user taps the list's footer
        // The second page adds up to 20 more: with 25 in all the list holds 25, and entry 20 is
        // the server's twenty-first.
        assertTrue(AppRun.waitFor(() -> messageIds(list).size() == Math.min(40, news.length()), 5000));
        assertEquals(news.getJSONObject(20).getString("id"), messageIds(list).get(20));
        AppRun.screenshot(tab, "schools-school-tab");

        click(tab, "课程"); // the switch also has the news reload (a "com.change" broadcast)
        assertTrue(shows(tab, "识字、阅读与写话。"));
        // Back on 动态 the list shows exactly the first page again.
        click(tab, "动态");
        AppRun.idle();
        assertTrue(list.isShown());
        List<String> first = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            first.add(news.getJSONObject(i).getString("id"));
        }
        assertEquals(first, messageIds(list)); // page 1 in place of what was shown, not added to it
        // Once destroyed, the tab no longer listens for com.schoolname.
        tabC.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.schoolname")));
    }

    /** The function list (GNActivity): its fifth button opens the role page, which Pb1Activity hosts. */
    @Test
    public void functionListOpensTheRolePage() throws Exception {
        // Makes sure the account exists, whichever test runs first.
        account("13700110070", "校务老师", 2);
        Activity main = main("13700110070");
        // GNActivity is built directly on top of the logged-in main screen.
        Activity gn = Robolectric.buildActivity(GNActivity.class, new Intent(main, GNActivity.class)).setup().get();
        gn.findViewById(R.id.gl_5).performClick();
        Activity roles = next(gn).get();
        assertTrue(((Pb1Activity) roles).getSupportFragmentManager().findFragmentById(R.id.pb_fragment) instanceof RoleTabFragment);
    }

    /** A vertical drag of the finger by dy, from the middle of the view. */
    static void drag(View v, float dy) throws Exception {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] at = {y, y + dy / 2, y + dy, y + dy};
        for (int i = 0; i < actions.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], x, at[i], 0));
        }
        AppRun.settle(50);
    }

    /** 通讯录 lists the role's classes by school–class; phone → confirm → ACTION_CALL; mail → ACTION_SEND chooser. */
    @Test
    public void callAndMailClassContacts() throws Exception {
        // The teacher joins class gid 21 of school 2 as course teacher (type 2, cid 3); two
        // students join the same class, one with a phone number and one with an email address as
        // username.
        String[] teacher = account("13700110030", "通讯录老师", 2);
        join(teacher[1], "2", "21", "2", "3");
        join(account("13700110031", "电话同学", 3)[1], "2", "21", "0", "");
        join(account("mail.classmate@example.com", "邮件同学", 3)[1], "2", "21", "0", "");

        Activity main = contacts("13700110030");
        // The contacts group label joins the school and the class with a dash.
        assertTrue(shows(main, "上海明德中学-初一(1)班"));
        ExpandableListView book = (ExpandableListView) main.findViewById(R.id.expandableListView);
        // Tapping the group row expands group 0.
        tapRow(main, R.id.expandableListView, "上海明德中学-初一(1)班");
        assertTrue(book.isGroupExpanded(0));
        AppRun.screenshot(main, "schools-contacts");

        // The phone icon asks first; in this dialog 确定 is the negative button, and the tap starts
        // an ACTION_CALL to the student's number.
        rowOf(main, R.id.expandableListView, "电话同学").findViewById(R.id.phoneImageView).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE, "确定");
        Intent call = take(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700110031", call.getDataString());

        // Only laid-out rows are children of the list, so scrolling to the last one is needed
        // before rowOf can find it.
        book.setSelection(book.getCount() - 1); // the user scrolls down the class
        rowOf(main, R.id.expandableListView, "邮件同学").findViewById(R.id.emailImageView).performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE, "确定");
        // The mail icon starts a chooser that wraps an ACTION_SEND whose first EXTRA_EMAIL entry
        // is the student's address.
        Intent chooser = take(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("mail.classmate@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The text of the QR the group-members screen (Pb2 1) draws for a class, read back as a camera would. */
    static String classQr(String memberUser, String role, String gid) throws Exception {
        Activity main = main(memberUser);
        // The role's groups; the group with the given gid is handed to the members screen as JSON.
        // When none matches, group stays null.
        JSONArray groups = data("Message/getMessagesAndAttentionsList", new JSONObject().put("uid", role).put("p", 1).put("num", 10000));
        JSONObject group = null;
        for (int i = 0; i < groups.length(); i++) {
            if (gid.equals(groups.getJSONObject(i).getString("gid"))) {
                group = groups.getJSONObject(i);
            }
        }
        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        extras.putString("title1", "通讯录老师");
        extras.putString("title2", "班级/群成员管理");
        extras.putString("GroupDetailFragment.GROUP", group.toString());
        // The group-members screen is Pb2 type 1.
        Activity members = Robolectric.buildActivity(Pb2Activity.class, new Intent(main, Pb2Activity.class).putExtras(extras)).setup().get();
        ImageView qr = (ImageView) members.findViewById(R.id.qrImageView);
        // Waits until the QR view holds a bitmap drawable, meaning the code has been drawn.
        assertTrue(AppRun.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable, 5000));
        View window = screen(members);
        // The whole window is drawn into a bitmap and decoded with zxing, so the code must be
        // readable among everything else on screen, as by a camera. decode throws if it finds no
        // code.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        AppRun.screenshot(members, "schools-class-qr");
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** 扫一扫 on the contacts tab: the scan screen is the library's capture activity; the device's camera then
     *  hands back the text, which opens the page the app picks for it. */
    static Activity scan(Activity main, String scanned) throws Exception {
        // The scan button must start CaptureActivity; its result is then handed back with the
        // SCAN_RESULT extras a scan would give.
        main.findViewById(R.id.menuScanImageButton).performClick();
        Intent capture = take(main);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", scanned).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        AppRun.settle(50);
        // null when the app started no page for the text, as with a refused scan.
        return started(main) ? next(main).get() : null;
    }

    /** Scan a class QR: a student → 加入班级 (Group/studentadd); a teacher → duties, course of the scanned
     *  school → 加入 (Group/teacheradd). A text that is no group QR is refused. */
    @Test
    public void scanAClassQrToJoin() throws Exception {
        // The member must be in class 21 for the QR to be drawn; its JSON text holds that gid.
        String[] member = account("13700110030", "通讯录老师", 2);
        join(member[1], "2", "21", "2", "3");
        String qr = classQr("13700110030", member[1], "21");
        assertEquals("21", new JSONObject(qr).getString("gid"));

        String[] student = account("13700110040", "扫码同学", 3);
        Activity main = contacts("13700110040");
        // A text that is not group JSON starts no page, only a toast.
        assertNull(scan(main, "http://example.com/not-a-group"));
        assertTrue(toast("请扫描木果应用内二维码"));
        // A student's scan opens the student result fragment.
        Activity page = scan(main, qr);
        assertEquals(StudentScanResultFragment_.class.getName(), page.getIntent().getStringExtra(FragmentActivity.FRAGMENT_NAME));
        assertTrue(shows(page, "初一(1)班-上海明德中学"));
        AppRun.screenshot(page, "schools-scan-student");
        // Joining closes the page, and the role's request is stored for gid 21.
        click(page, "加入班级");
        assertTrue(AppRun.waitFor(page::isFinishing, 5000));
        assertEquals("21", requests(student[1]).getJSONObject(0).getString("gid"));

        String[] teacher = account("13700110041", "扫码老师", 2);
        main = contacts("13700110041");
        // A teacher's scan opens the teacher form instead.
        Activity form = scan(main, qr);
        assertEquals(TeacherScanSchoolFragment_.class.getName(), form.getIntent().getStringExtra(FragmentActivity.FRAGMENT_NAME));
        ((CheckBox) form.findViewById(R.id.addclass_teacher_replace)).setChecked(true);
        // Submitting with a duty ticked but no course is refused.
        form.findViewById(R.id.addClassButton).performClick();
        assertTrue(toast("请选择课程"));
        // The course list offers only the scanned school's courses: 英语 is listed and 语文 is not.
        form.findViewById(R.id.addClassCourse).performClick();
        Activity courses = next(form).get();
        assertTrue(shows(courses, "英语"));
        assertNull(text(screen(courses), "语文"));
        ((RadioButton) rowOf(courses, R.id.dialog_listview, "英语").findViewById(R.id.item_selecte)).setChecked(true);
        // Checking the radio picks the course and closes the list, after which the form shows it.
        AppRun.settle(100);
        assertTrue(shows(form, "英语"));
        AppRun.screenshot(form, "schools-scan-teacher");
        form.findViewById(R.id.addClassButton).performClick();
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));
        JSONObject request = requests(teacher[1]).getJSONObject(0);
        // The request is stored as course teacher, type 2, with the chosen course name.
        assertEquals("2", request.getString("type"));
        assertEquals("英语", request.getString("coursename"));
    }

    /** 班级设置 → + → city → school → grade → class → 完成 (Group/studentadd) → 等待确认中; empty steps refused. */
    @Test
    public void joinAClassByChoosing() throws Exception {
        // With a head teacher in gid 12, a student's request to join it waits for approval.
        headTeacher();
        String[] student = account("13700110060", "选班同学", 3);
        Activity main = contacts("13700110060");
        // The class-groups menu opens the requests list, whose + opens the join form.
        main.findViewById(R.id.menuGroupImageButton).performClick();
        ActivityController<Activity> requestsC = next(main);
        Activity requests = requestsC.get();
        requests.findViewById(R.id.addImageView).performClick();
        Activity form = next(requests).get();

        // Empty steps are refused in order: the school needs a city, and 完成 needs a school.
        form.findViewById(R.id.addclassgroup_school).performClick();
        assertTrue(toast("请选择城市！"));
        form.findViewById(R.id.addclass_over).performClick();
        assertTrue(toast("请选择学校！"));

        // City and school are chosen on screens of their own; grade and class through choose.
        form.findViewById(R.id.addclassgroup_city).performClick();
        tapRow(next(form).get(), R.id.checkcity_xlist, "北京市");
        assertTrue(shows(form, "北京市"));
        form.findViewById(R.id.addclassgroup_school).performClick();
        tapRow(next(form).get(), R.id.checkschool_xlist, "北京第一实验小学");
        assertTrue(shows(form, "北京第一实验小学"));
        form.findViewById(R.id.addclass_over).performClick();
        assertTrue(toast("请选择年级！"));
        choose(form, R.id.addclass_group, "二年级");
        form.findViewById(R.id.addclass_over).performClick();
        assertTrue(toast("请选择班级！"));
        choose(form, R.id.addclass_class, "二年级(1)班");
        AppRun.screenshot(form, "schools-choose-class");
        // The request is accepted and waits for review, and the form closes.
        form.findViewById(R.id.addclass_over).performClick();
        assertTrue(toast("申请已提交，请等待审核"));
        assertTrue(form.isFinishing());

        // After a reload the new row shows 等待确认中.
        requestsC.pause().resume();
        View row = rowOf(requests, R.id.class_listview, "二年级(1)班");
        assertEquals("等待确认中", ((TextView) row.findViewById(R.id.class_comfirm)).getText().toString());
        AppRun.screenshot(requests, "schools-choose-waiting");
        // Ignoring the row changes it to 已被忽略, and the backend stores status "3" for the request.
        row.findViewById(R.id.class_ignore).performClick();
        assertTrue(AppRun.waitFor(() -> "已被忽略".equals(((TextView) rowOf(requests, R.id.class_listview, "二年级(1)班")
                .findViewById(R.id.class_comfirm)).getText().toString()), 5000));
        assertEquals("3", requests(student[1]).getJSONObject(0).getString("status"));

        // a teacher whose head-teacher request for that class waits: refused; 班主任 unticked → 请选择角色！
        String[] teacher = account("13700110063", "选班老师", 2);
        // The teacher asks to be head teacher of gid 12 through the endpoint, so that request is
        // already waiting.
        AppRun.post("Group/teacheradd", new JSONObject().put("uid", teacher[1]).put("sid", "1").put("gid", "12").put("type", "1").put("cid", "-1").toString());
        main = contacts("13700110063");
        main.findViewById(R.id.menuGroupImageButton).performClick();
        Activity teacherRequests = next(main).get();
        teacherRequests.findViewById(R.id.addImageView).performClick();
        Activity teacherForm = next(teacherRequests).get();
        teacherForm.findViewById(R.id.addclassgroup_city).performClick();
        tapRow(next(teacherForm).get(), R.id.checkcity_xlist, "北京市");
        teacherForm.findViewById(R.id.addclassgroup_school).performClick();
        tapRow(next(teacherForm).get(), R.id.checkschool_xlist, "北京第一实验小学");
        choose(teacherForm, R.id.addclass_group, "二年级");
        choose(teacherForm, R.id.addclass_class, "二年级(1)班");
        // The same class again is refused with its own toast while the earlier request waits.
        teacherForm.findViewById(R.id.addclass_over).performClick();
        assertTrue(toast("已提交申请，请等待审核"));
        ((CheckBox) teacherForm.findViewById(R.id.addclass_teacher_manager)).setChecked(false);
        // With no role ticked the form refuses at once, so the toast is checked without waiting.
        teacherForm.findViewById(R.id.addclass_over).performClick();
        assertEquals("请选择角色！", ShadowToast.getTextOfLatestToast());
    }

    /** A RoleSelecteDialog list opened by a form row: picks the entry. */
    static void choose(Activity form, int rowId, String entry) throws Exception {
        // The row opens a RoleSelecteDialog as an activity; checking an entry's radio picks it,
        // and the form must then show it.
        form.findViewById(rowId).performClick();
        Activity dialog = next(form).get();
        ((RadioButton) rowOf(dialog, R.id.dialog_listview, entry).findViewById(R.id.item_selecte)).setChecked(true);
        assertTrue(shows(form, entry));
    }

    /** The head teacher, from a push of type 2, sees the requests (Group/getlist): 同意 → 已同意 and the
     *  parent's class shows on their home list; 忽略 → 已忽略. */
    @Test
    public void reviewJoinRequests() throws Exception {
        // The head teacher of gid 12, whose approvals the requests below wait for.
        String[] teacher = headTeacher();
        String[] child = account("13700110061", "小明", 3);
        // The parent account starts with no role.
        String[] parent = account("13700110062", "明妈", 0);
        // An empty role uid means no role yet: the parent is linked to the child with relation 妈妈,
        // then read again for the new role uid. On later runs the link exists and this is skipped.
        if (parent[1].isEmpty()) {
            AppRun.post("Member/addrole_registered", new JSONObject().put("uid", parent[0]).put("rusername", "13700110061")
                    .put("rpassword", PW).put("relation", "妈妈").toString());
            parent = account("13700110062", "明妈", 0);
        }
        // Both the parent's and the child's roles ask to join gid 12, which waits for the head
        // teacher.
        AppRun.post("Group/studentadd", new JSONObject().put("uid", parent[1]).put("sid", 1).put("gid", 12).toString());
        AppRun.post("Group/studentadd", new JSONObject().put("uid", child[1]).put("sid", 1).put("gid", 12).toString());

        // Logged in as the head teacher, the push is fed straight to the app's receiver; its type
        // "2" and ruid must make the app start Pb2 with type 16.
        main("13700110050");
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("type", "2").put("ruid", teacher[1]).toString());
        new MyPushMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(16, opened.getIntExtra("type", 0));
        // The list is built from the intent the receiver started.
        Activity list = Robolectric.buildActivity(Pb2Activity.class, opened).setup().get();

        // The parent's row is labelled with the student's name, the relation and 学生, two spaces
        // apart.
        TextView agree = (TextView) rowOf(list, R.id.class_listview, "小明妈妈  学生").findViewById(R.id.class_comfirm);
        assertEquals("同意", agree.getText().toString());
        AppRun.screenshot(list, "schools-review");
        // 同意 turns into 已同意 after the server answers.
        agree.performClick();
        assertTrue(AppRun.waitFor(() -> "已同意".equals(((TextView) rowOf(list, R.id.class_listview, "小明妈妈  学生")
                .findViewById(R.id.class_comfirm)).getText().toString()), 5000));
        // The child's own request is ignored and shows 已忽略.
        rowOf(list, R.id.class_listview, "小明  学生").findViewById(R.id.class_ignore).performClick();
        assertTrue(AppRun.waitFor(() -> "已忽略".equals(((TextView) rowOf(list, R.id.class_listview, "小明  学生")
                .findViewById(R.id.class_comfirm)).getText().toString()), 5000));
        AppRun.screenshot(list, "schools-review-done");

        // Once approved, the class appears on the parent's home list as class, then school.
        Activity home = main("13700110062");
        assertTrue(shows(home, "二年级(1)班-北京第一实验小学"));
        AppRun.screenshot(home, "schools-review-parent-home");
    }
}
