/*
 * Drives the group and message screens end to end against the backend that AppRun.backend starts.
 * A class-level set-up registers four accounts through HTTP, gives them roles, joins the teacher
 * and the parent to group 21 with approvals, and posts 22 numbered notices, a photo notice and a
 * vote. Each test logs in through the app's form, walks screens with AppRun.next, waits on
 * adapters and toasts, and compares the screens with what data() reads back. Tests share that data
 * and several change it (deletes, a post, replies, a like), so each touches its own notices and
 * counts come from backend reads.
 */
package com.pelrador;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrador.bean.ReplyBean;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.Message;
import com.pelrador.client.model.MessagesListResponse;
import com.pelrador.manager.CacheManger;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.fragment.DetailsFragment_;
import com.pelrador.ui.fragment.VoteFragment_;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups and messages: each job from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {
    /**
     * One password serves all four accounts, both for the backend's login here and for the app's
     * login form.
     */
    static final String PW = "pw9pw9";
    static final String ADMIN = "13700090001", TEACHER = "13700090002", PARENT = "13700090003", CHILD = "13700090004";
    /**
     * Set once in setUp from Member/login replies: the role fields hold uid of the first entry of
     * relation, parentAccount the uid under data; later requests pass the role uid as uid or ruid.
     */
    static String teacherRole, parentRole, parentAccount;

    /**
     * A school admin, a head teacher and a parent (with a followed school) in 初一(1)班 (gid 21) of the seed, through
     * the stand-in's own endpoints; the teacher's notices (one with two uploaded photos) and a vote in that group.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        // The backend must be running before the first post.
        AppRun.backend();
        for (String phone : new String[]{ADMIN, TEACHER, PARENT, CHILD}) {
            // Each phone gets its own realname; the teacher's name is the author text the tests
            // later look for on screens.
            AppRun.register(phone, PW, phone.equals(TEACHER) ? "王九老师" : phone.equals(PARENT) ? "李九" : phone.equals(CHILD) ? "李小九" : "管九");
        }
        // The admin's role has to exist before approve(role(ADMIN)) below, which is what lets the
        // teacher's join request through.
        AppRun.post("Member/setrole", new JSONObject().put("uid", account(ADMIN)).put("type", 1)
                .put("rusername", "admin2").put("rpassword", "admin123").toString());
        AppRun.post("Member/setrole", new JSONObject().put("uid", account(TEACHER)).put("type", 2).toString());
        teacherRole = role(TEACHER);
        // The teacher's request to join gid 21 stays waiting until the admin approves it.
        AppRun.post("Group/teacheradd", new JSONObject().put("uid", teacherRole).put("sid", 2).put("gid", "21").put("type", "1").put("cid", "-1").toString());
        approve(role(ADMIN));
        parentAccount = account(PARENT);
        // The parent gains a role through the child's registered username and password;
        // role(PARENT) then reads relation 0 of the parent's login.
        AppRun.post("Member/addrole_registered", new JSONObject().put("uid", parentAccount).put("rusername", CHILD)
                .put("rpassword", PW).put("relation", "妈妈").toString());
        parentRole = role(PARENT);
        // The parent's join request is approved by the teacher's role, so this runs only after the
        // teacher is approved.
        AppRun.post("Group/studentadd", new JSONObject().put("uid", parentRole).put("sid", 2).put("gid", "21").toString());
        approve(teacherRole);
        // Following school sid 1 adds a second row to the parent's home list beside group 21,
        // which browsesGroupsAndFollowedSchools counts.
        AppRun.post("Member/attention", new JSONObject().put("uid", parentRole).put("sid", 1).toString());
        // Categories cycle through 1 + i % 4: i = 1 gives 2, i = 2 gives 3, i = 3 gives 4, i = 4
        // gives 1, so catid 2 goes to notices 1, 5, 9, 13, 17 and 21.
        for (int i = 1; i <= 22; i++) {
            notice("" + (1 + i % 4), "第" + i + "条通知", "[]");
        }
        // Posted under catid 2 with three uploads; the two PNGs become the detail's image grid and
        // c.pdf its attachment row.
        notice("2", "秋游照片", new JSONArray().put(upload("a.png")).put(upload("b.png")).put(upload("c.pdf")).toString());
        // vote_time is in seconds, 86400 past now, so the vote stays open through the whole run.
        AppRun.post("Vote/addVote", new JSONObject().put("uid", teacherRole).put("content", "周五春游去哪里").put("scale", "21")
                .put("votetype", 1).put("optiontype", 1).put("vote_time", System.currentTimeMillis() / 1000 + 86400)
                .put("option", "[{\"option\":\"公园\",\"filepath\":\"\",\"filename\":\"\"},{\"option\":\"博物馆\",\"filepath\":\"\",\"filename\":\"\"}]").toString());
    }

    @After
    public void endApp() throws Exception {
        // Clears the app's singletons so the next test's Application starts them anew.
        AppRun.newProcess();
    }

    /**
     * Posts as the teacher's role into scale 21 with an empty title; file is a JSON array string
     * of {filepath, filename}, "[]" for none.
     */
    static void notice(String catid, String content, String file) throws Exception {
        AppRun.post("Message/addInfo", new JSONObject().put("uid", teacherRole).put("catid", catid).put("content", content)
                .put("scale", "21").put("title", "").put("file", file).toString());
    }

    /**
     * A direct backend login, separate from the app's form; its reply carries data.uid and the
     * relation array that account and role read.
     */
    static JSONObject login(String phone) throws Exception {
        return AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", PW).toString());
    }

    static String account(String phone) throws Exception {
        return login(phone).getJSONObject("data").getString("uid");
    }

    static String role(String phone) throws Exception {
        return login(phone).getJSONArray("relation").getJSONObject(0).getString("uid");
    }

    /** Approves the waiting join requests the given role may approve (Group/getlist, Group/docheck). */
    static void approve(String ruid) throws Exception {
        // A single page of up to 100 requests is read; more than that would leave the rest
        // waiting.
        JSONArray list = AppRun.post("Group/getlist", new JSONObject().put("ruid", ruid).put("p", 1).put("num", 100).toString()).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            // Only rows whose status is "1" are sent to docheck, each by its applyid.
            if (list.getJSONObject(i).getString("status").equals("1")) {
                AppRun.post("Group/docheck", new JSONObject().put("id", list.getJSONObject(i).getString("applyid")).put("ruid", ruid).toString());
            }
        }
    }

    /** A small PNG sent to Public/uploadFile as a multipart form; returns the stand-in's {filepath, filename}. */
    static JSONObject upload(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 image filled with one colour: names starting with "a" get one colour, others
        // the other, so the two photo thumbnails differ; c.pdf gets the same PNG bytes under its
        // .pdf name.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, name.startsWith("a") ? 0x2E7D32 : 0xF9A825);
            }
        }
        ImageIO.write(image, "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL("http://appserver.example/index.php/Api/Public/uploadFile.html").openConnection();
        c.setDoOutput(true);
        // The multipart body is written by hand, so the boundary here must match the b9b9 markers
        // below, with CRLF between the part headers and the bytes.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b9b9");
        OutputStream out = c.getOutputStream();
        out.write(("--b9b9\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        out.write(png.toByteArray());
        out.write("\r\n--b9b9--\r\n".getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole reply body at once.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // Only the two fields addInfo's file list needs are kept.
        return new JSONObject().put("filepath", reply.getString("filepath")).put("filename", reply.getString("filename"));
    }

    // ------------------------------------------------------------------ helpers on the app's screens

    /** Leaves a picture of the screen under target/ (looked at while writing these tests). */
    static void look(String name, Activity a) throws Exception {
        // Files land as target/messages-<name>.png.
        AppRun.screenshot(a, "messages-" + name);
    }

    static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** The adapter position of the first item the test accepts (a Message by content, a Group by gid). */
    static int find(ListView list, java.util.function.Predicate<Object> test) {
        // Null items are skipped; a missing row throws AssertionError, so a test fails at the
        // lookup rather than acting on a wrong position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null && test.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    static int find(ListView list, String content) {
        // Content must match exactly, so 第1条通知 does not match 第21条通知.
        return find(list, o -> o instanceof Message && content.equals(((Message) o).getContent()));
    }

    /** Scrolls the list to the position and returns that row's view, laid out as on the screen. */
    static View row(final ListView list, final int position) throws Exception {
        // ListView only keeps views for visible rows, so the list is scrolled first and the view
        // is taken at the offset from the first visible one: position 25 with 22 first visible
        // gives child 3.
        list.setSelection(position);
        AppRun.waitFor(() -> list.getChildCount() > 0 && position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition(), 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The group page of 初一(1)班, opened by a tap on its row of the 家校 tab. */
    static Activity groupPage(ActivityController<Activity> mainController) throws Exception {
        Activity main = mainController.get();
        // The home list of the main screen is filled by background loading, so its adapter may
        // still be null at first.
        final ListView home = (ListView) main.findViewById(R.id.homeschool_child_listview);
        AppRun.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0, 5000);
        // Every non-null home row is cast to Group here.
        int p = find(home, o -> "21".equals(((Group) o).getGid()));
        // The item click goes through the list with the row's own view, as a user tap on the row
        // would.
        home.performItemClick(row(home, p), p, p);
        Activity group = AppRun.next(main).get();
        final ListView stream = (ListView) group.findViewById(R.id.listView);
        // Returns only once the stream holds more than two items, so callers can look rows up at
        // once.
        AppRun.waitFor(() -> stream.getAdapter().getCount() > 2, 5000);
        return group;
    }

    /** Taps the stream's row of the message with that content; returns the screen it opens. */
    static Activity openRow(Activity group, String content) throws Exception {
        ListView list = (ListView) group.findViewById(R.id.listView);
        // The tap goes to new_rl_item inside the row, which is the part that opens the message.
        row(list, find(list, content)).findViewById(R.id.new_rl_item).performClick();
        return AppRun.next(group).get();
    }

    /**
     * Only Message items are kept, so other adapter items never enter counts or lookups.
     */
    static List<Message> stream(Activity group) {
        ListView list = (ListView) group.findViewById(R.id.listView);
        List<Message> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Message) {
                out.add((Message) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    static boolean inStream(Activity group, String content) {
        for (Message m : stream(group)) {
            if (content.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toasts stay recorded after they would vanish, so this reads the latest one any screen
     * showed.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's own list for a request (for comparing what the screen shows). */
    static JSONArray data(String path, JSONObject query) throws Exception {
        return AppRun.post(path, query.toString()).getJSONArray("data");
    }

    /**
     * Looks the notice up in the teacher's view of group 21; the backend id is needed by requests
     * that address one message.
     */
    static String mid(String content) throws Exception {
        JSONArray all = data("Message/messagelist", new JSONObject().put("gid", "21").put("uid", teacherRole));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("content").equals(content)) {
                return all.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError(content);
    }

    /** Picks an item of the latest list dialog (MaterialDialog) by its text. */
    static void choose(String text) throws Exception {
        // The dialog is shown by posted work, so the looper runs briefly first; the matching
        // text's parent is the dialog's item list, and getPositionForView gives the item's
        // position.
        AppRun.settle(100);
        View item = AppRun.byText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
        ListView items = (ListView) item.getParent();
        items.performItemClick(item, items.getPositionForView(item), 0);
    }

    /** Taps 删除 in the latest drop-down and 确定 in the confirmation that follows. */
    static void confirmDelete() throws Exception {
        // The drop-down's content view is its list of operations, with 删除 at position 0.
        ListView ops = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppRun.settle(100);
        ops.performItemClick(ops.getChildAt(0), 0, 0);
        // The confirmation's 确定 is reached through BUTTON_NEGATIVE here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void browsesGroupsAndFollowedSchools() throws Exception {
        ActivityController<Activity> mainC = AppRun.login(PARENT, PW);
        Activity main = mainC.get();
        final ListView home = (ListView) main.findViewById(R.id.homeschool_child_listview);
        // Two rows: group 21 and the school followed in setUp.
        assertTrue(AppRun.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 2, 5000));
        AppRun.settle(200);
        look("home", main);
        // The backend's first getlist row is taken as group 21's, to compare the row's message
        // text (field messge) and unread count.
        JSONObject group = data("Message/getlist", new JSONObject().put("uid", parentRole).put("p", 1).put("num", 100)).getJSONObject(0);
        View row = row(home, find(home, o -> "21".equals(((Group) o).getGid())));
        assertEquals("初一(1)班-上海明德中学", ((TextView) row.findViewById(R.id.homeschool_title1)).getText().toString());
        assertEquals(group.getString("messge"), ((TextView) row.findViewById(R.id.homeschool_content)).getText().toString());
        TextView ago = (TextView) row.findViewById(R.id.homeschool_time);
        // Passes either when the visible time text ends with 前 or when it reads 刚刚, since && binds
        // tighter than ||.
        assertTrue(ago.getVisibility() == View.VISIBLE && ago.getText().toString().endsWith("前") || "刚刚".equals(ago.getText().toString()));
        assertEquals(group.getString("unshownum"), ((TextView) row.findViewById(R.id.TextView_icon)).getText().toString());
        // The followed school's row is the one whose gtype is "7"; its title is drawn in the
        // bg_comfirm colour.
        int school = find(home, o -> "7".equals(((Group) o).getGtype()));
        TextView schoolTitle = (TextView) row(home, school).findViewById(R.id.homeschool_title1);
        assertEquals("北京第一实验小学", schoolTitle.getText().toString());
        assertEquals(main.getResources().getColor(R.color.bg_comfirm), schoolTitle.getCurrentTextColor());
        // The same two rows are cached under a key built from the parent's role uid.
        MessagesListResponse cached = CacheManger.getInstance().get("MessagesListResponse-uid-" + parentRole, MessagesListResponse.class);
        assertEquals(2, cached.getData().size());

        int p = find(home, o -> "21".equals(((Group) o).getGid()));
        home.performItemClick(row(home, p), p, p);
        Activity page = AppRun.next(main).get();
        AppRun.settle(500);
        look("group", page);
        assertTrue(texts(page).containsAll(Arrays.asList("初一(1)班", "上海明德中学 上海市", "王九老师", "班主任")));

        // a school followed meanwhile comes into the home list on the UI thread, where the list is told at once
        JSONObject follow = new JSONObject().put("uid", parentRole).put("sid", 2);
        AppRun.post("Member/attention", follow.toString());
        // Pause and resume make the main screen reload its list; backgroundDone then waits without
        // running UI posts, so the next assertion catches data changed on a background thread
        // without the list being told.
        mainC.pause().resume();
        AppRun.backgroundDone();
        assertEquals(home.getAdapter().getCount(), home.getCount());
        assertTrue(AppRun.waitFor(() -> home.getCount() == 3, 3000));
        // Unfollowing restores the set-up so other tests still see two home rows.
        AppRun.post("Member/unattention", follow.toString());
    }

    @Test
    public void turnsRemindersOffAndOn() throws Exception {
        ActivityController<Activity> main = AppRun.login(PARENT, PW);
        Activity group = groupPage(main);
        group.findViewById(R.id.menuImageView).performClick();
        // The menu's noalarm item turns reminders off; the backend then reports isremind "0" for
        // the group.
        group.findViewById(R.id.noalarm).performClick();
        assertTrue(AppRun.waitFor(() -> "设置提醒成功".equals(toast()), 3000));
        look("menu", group);
        assertEquals("0", data("Message/getlist", new JSONObject().put("uid", parentRole)).getJSONObject(0).getString("isremind"));

        group.finish();
        // Finishing the group page and resuming the main screen reloads the home list, where the
        // bell icon now shows on group 21's row.
        main.pause().resume();
        ListView home = (ListView) main.get().findViewById(R.id.homeschool_child_listview);
        final View bell = row(home, find(home, o -> "21".equals(((Group) o).getGid()))).findViewById(R.id.homeschool_open_img);
        assertTrue(AppRun.waitFor(() -> bell.getVisibility() == View.VISIBLE, 3000));
        look("home-bell", main.get());
        // Tapping the bell turns reminders back on, hiding the icon and setting isremind to "1".
        bell.performClick();
        assertTrue(AppRun.waitFor(() -> bell.getVisibility() == View.GONE, 3000));
        assertEquals("1", data("Message/getlist", new JSONObject().put("uid", parentRole)).getJSONObject(0).getString("isremind"));
    }

    @Test
    public void readsTheStreamFiltersAndDeletes() throws Exception {
        Activity group = groupPage(AppRun.login(TEACHER, PW));
        final ListView list = (ListView) group.findViewById(R.id.listView);
        // The first page holds 20 messages.
        assertEquals(20, stream(group).size());
        final int all = data("Message/messagelist", new JSONObject().put("gid", "21").put("uid", teacherRole)).length();
        // Tapping the last adapter row loads the next page.
        row(list, list.getAdapter().getCount() - 1).performClick();
        AppRun.backgroundDone();
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the page is added on the UI thread, where the list is told
        // The bound comes from the backend at this moment, as other tests add and delete: with 24
        // messages the stream reaches 24, with 45 it stops at 40, two pages of 20.
        assertTrue(AppRun.waitFor(() -> stream(group).size() == Math.min(40, all), 3000));

        Activity vote = openRow(group, "周五春游去哪里");
        // Both rows open Pb2Activity; the fragment it hosts shows whether the row was a vote or a
        // notice.
        assertTrue(((Pb2Activity) vote).getSupportFragmentManager().findFragmentById(R.id.pb_fragment1) instanceof VoteFragment_);
        Activity detail = openRow(group, "第19条通知");
        assertTrue(((Pb2Activity) detail).getSupportFragmentManager().findFragmentById(R.id.pb_fragment1) instanceof DetailsFragment_);

        group.findViewById(R.id.menuImageView).performClick();
        group.findViewById(R.id.filter).performClick();
        choose("教学安排");
        // The backend's count for catid 2 is the expected size, capped at one page of 20 since no
        // further page is loaded.
        final int teaching = data("Message/messagelist", new JSONObject().put("gid", "21").put("uid", teacherRole).put("catid", "2")).length();
        assertTrue(AppRun.waitFor(() -> stream(group).size() == Math.min(20, teaching), 3000));
        for (Message m : stream(group)) {
            assertEquals("教学安排", m.getCatname());
        }
        look("filtered", group);

        // Notice 21 belongs to this test alone; it must leave both the stream and the backend's
        // list.
        View row = row(list, find(list, "第21条通知"));
        row.findViewById(R.id.opsImageView).performClick();
        confirmDelete();
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(toast()), 3000));
        assertFalse(inStream(group, "第21条通知"));
        assertFalse(data("Message/messagelist", new JSONObject().put("gid", "21").put("uid", teacherRole)).toString().contains("第21条通知"));
    }

    @Test
    public void postsAQuickTextAndOnlyOwnRowsOfferDelete() throws Exception {
        final Activity group = groupPage(AppRun.login(PARENT, PW));
        // The type picker sets the category of the quick post before the text is sent.
        group.findViewById(R.id.typeTextView).performClick();
        choose("活动通知");
        ((EditText) group.findViewById(R.id.msgEditText)).setText("收到，明天带伞");
        group.findViewById(R.id.toSend).performClick();
        // Waits for the toast and for the new post at the head of the stream, since the reply and
        // the refresh arrive separately.
        assertTrue(AppRun.waitFor(() -> "发布信息成功".equals(toast()) && !stream(group).isEmpty() && "收到，明天带伞".equals(stream(group).get(0).getContent()), 5000));
        assertEquals("活动通知", stream(group).get(0).getCatname());
        assertEquals("", ((EditText) group.findViewById(R.id.msgEditText)).getText().toString());
        ListView list = (ListView) group.findViewById(R.id.listView);
        // Adapter position 1 is taken as the parent's new post; the first call scrolls it into
        // view before the screenshot.
        row(list, 1);
        look("posted", group);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.opsImageView).getVisibility());
        // A notice by the teacher shows no operations icon to the parent.
        assertEquals(View.GONE, row(list, find(list, "第22条通知")).findViewById(R.id.opsImageView).getVisibility());
    }

    @Test
    public void readsLikesRepliesAndDeletesANotice() throws Exception {
        Activity group = groupPage(AppRun.login(TEACHER, PW));
        Activity detail = openRow(group, "第18条通知");
        final TextView likes = (TextView) detail.findViewById(R.id.item_msgmanager_text5c);
        // Notice 18 is used by this test alone, so its likes start at 0.
        assertTrue(AppRun.waitFor(() -> "0".equals(likes.getText().toString()), 3000));
        likes.performClick();
        assertTrue(AppRun.waitFor(() -> "1".equals(likes.getText().toString()) && "点赞成功".equals(toast()), 3000));
        detail.findViewById(R.id.likeTextView).performClick();
        final ListView comments = (ListView) detail.findViewById(R.id.details_xlist);
        // The likes tab lists who liked it: just the teacher, from the tap above.
        assertTrue(AppRun.waitFor(() -> comments.getAdapter().getCount() == 1, 3000));
        assertEquals("王九老师", ((ReplyBean) comments.getAdapter().getItem(0)).getName());

        detail.findViewById(R.id.replyTextView).performClick();
        final Button send = (Button) detail.findViewById(R.id.details_btn);
        for (final String text : new String[]{"收到", "好的"}) {
            ((EditText) detail.findViewById(R.id.details_edit)).setText(text);
            send.performClick();
            // Send stays disabled while a reply is in flight, so waiting for it to be enabled
            // again, with the text as the last comment, keeps the second reply from going out
            // before the first is in.
            assertTrue(AppRun.waitFor(() -> send.isEnabled() && comments.getAdapter().getCount() > 0
                    && text.equals(((ReplyBean) comments.getAdapter().getItem(comments.getAdapter().getCount() - 1)).getContent()), 3000));
        }
        assertEquals("发送", send.getText().toString());
        assertEquals(2, comments.getAdapter().getCount());
        AppRun.settle(200);
        look("replies", detail);

        detail.findViewById(R.id.opsImageView).performClick();
        confirmDelete();
        // Deleting from the detail finishes it and takes the notice out of the group page still
        // open beneath.
        assertTrue(AppRun.waitFor(() -> detail.isFinishing() && !inStream(group, "第18条通知"), 3000));
        assertEquals("删除成功", toast());
    }

    @Test
    public void seesNewRepliesInAGroup() throws Exception {
        // The parent replies twice to notice 17 before the teacher logs in, so the group page
        // opens with news waiting.
        String mid = mid("第17条通知");
        for (String text : new String[]{"老师辛苦了", "几点出发？"}) {
            AppRun.post("Message/reply", new JSONObject().put("mid", mid).put("uid", parentAccount).put("ruid", parentRole).put("content", text).toString());
        }
        Activity group = groupPage(AppRun.login(TEACHER, PW));
        final TextView link = (TextView) group.findViewById(R.id.group_header_new_message);
        assertTrue(AppRun.waitFor(() -> link.getVisibility() == View.VISIBLE, 3000));
        // One message has new replies; the replies screen then shows the count of replies, 2.
        assertEquals("新消息 1", link.getText().toString());
        look("header", group);
        link.performClick();
        Activity replies = AppRun.next(group).get();
        final ListView list = (ListView) replies.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getChildCount() == 1, 3000);
        look("newreplies", replies);
        assertTrue(texts(replies).containsAll(Arrays.asList("新回复 2", "第17条通知")));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppRun.next(replies).get();
        AppRun.waitFor(() -> texts(detail).contains("几点出发？"), 3000);
        look("newreply-detail", detail);
        assertTrue(texts(detail).containsAll(Arrays.asList("第17条通知", "老师辛苦了", "几点出发？")));
    }

    @Test
    public void viewsImagesFullScreenFromTheDetailAndTheSearchList() throws Exception {
        ActivityController<Activity> main = AppRun.login(PARENT, PW);
        Activity detail = openRow(groupPage(main), "秋游照片");
        final GridView grid = (GridView) detail.findViewById(R.id.gl_gridview);
        // Only the two images enter the grid; the PDF does not.
        assertTrue(AppRun.waitFor(() -> grid.getChildCount() == 2, 3000));
        ListView attachments = (ListView) detail.findViewById(R.id.attachmentListView);
        assertEquals(2, attachments.getAdapter().getCount());
        // Item 0 is the 附件： label row, item 1 the PDF's full URL.
        assertTrue(((String) attachments.getAdapter().getItem(1)).matches("http://media-host.example/Uploads/.*\\.pdf"));
        assertEquals(2, attachments.getChildCount()); // 附件： and the file's row, both shown
        attachments.getChildAt(1).performClick();
        // Tapping the file row asks the platform to view that URL.
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(attachments.getAdapter().getItem(1), pdf.getDataString());
        View page = detail.getWindow().getDecorView(); // the content is the body, the author stands beside the avatar
        assertSame(grid.getParent(), AppRun.byText(page, "秋游照片").getParent());
        assertSame(detail.findViewById(R.id.item_msgmanager_text2c).getParent(), AppRun.byText(page, "王九老师").getParent());
        look("attachments", detail);
        // Tapping the second thumbnail opens the pager on item 1 of 2.
        grid.getChildAt(1).performClick();
        Activity img = AppRun.next(detail).get();
        AppRun.settle(1000);
        look("img", img);
        ViewPager pager = (ViewPager) img.findViewById(R.id.img_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        Activity search = searchFor(main.get(), "秋游");
        ListView list = (ListView) search.findViewById(R.id.search_xlist);
        final GridView found = (GridView) list.getChildAt(0).findViewById(R.id.search_gridview);
        AppRun.waitFor(() -> found.getChildCount() == 2, 3000);
        found.performItemClick(found.getChildAt(0), 0, 0);
        img = AppRun.next(search).get();
        AppRun.settle(1000);
        look("search-img", img);
        assertEquals(2, ((ViewPager) img.findViewById(R.id.img_pager)).getAdapter().getCount());
        // The search reply's file field separates paths with |; the first one must end the first
        // URL passed in imgarr.
        assertTrue(img.getIntent().getStringArrayExtra("imgarr")[0].endsWith(data("Message/search_role",
                new JSONObject().put("ruid", parentRole).put("keyword", "秋游")).getJSONObject(0).getString("file").split("\\|")[0]));
    }

    static Activity searchFor(Activity main, String keyword) throws Exception {
        // The search screen is opened by its 搜索 text on the main screen.
        AppRun.byText(main.getWindow().getDecorView(), "搜索").performClick();
        Activity search = AppRun.next(main).get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        final ListView list = (ListView) search.findViewById(R.id.search_xlist);
        // Waits for rows to be laid out, since callers read getChildAt(0) right away.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000));
        return search;
    }

    @Test
    public void searchesMessagesAndOpensTheOneFound() throws Exception {
        Activity search = searchFor(AppRun.login(PARENT, PW).get(), "第7条");
        look("search", search);
        ListView list = (ListView) search.findViewById(R.id.search_xlist);
        // 第7条 matches one notice only.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(search).containsAll(Arrays.asList("[活动通知]", "王九老师", "第7条通知")));
        list.getChildAt(0).performClick();
        final Activity detail = AppRun.next(search).get();
        assertTrue(AppRun.waitFor(() -> texts(detail).contains("第7条通知"), 3000));
        look("search-detail", detail);
        // its author deletes it while the list still shows it: the detail's load fails, and its reply tab still opens
        AppRun.post("Message/deleteMessageById", new JSONObject().put("mid", mid("第7条通知")).put("uid", teacherRole).toString());
        // The search list still holds the deleted notice, so the tap opens a detail whose load
        // fails with the 信息已被删除 toast.
        list.getChildAt(0).performClick();
        Activity gone = AppRun.next(search).get();
        assertEquals("信息已被删除", toast());
        gone.findViewById(R.id.replyTextView).performClick();
        AppRun.idle();
        // The reply tab still opens on the failed detail, showing no comments.
        assertEquals(0, ((ListView) gone.findViewById(R.id.details_xlist)).getAdapter().getCount());
    }
}
