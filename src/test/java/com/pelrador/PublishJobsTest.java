/*
 * Drives the app end to end under Robolectric against a backend as a teacher, a parent and a
 * school admin: publishing a notice with a file and a picture, creating and answering votes,
 * deleting a vote, listing and removing members, quitting the group and changing its pictures.
 * accounts() builds the roles and the class membership once, through direct backend posts. Each
 * test then logs in through AppRun, walks the screens by clicking views and handing back activity
 * results by hand, and polls asynchronous UI with waitFor. The tests share backend state in name
 * order: test2 makes the vote that test3 answers and test4 deletes, and test5 removes the student
 * before test6 has the parent quit. endApp calls AppRun.newProcess after every test, while the
 * static role uids stay set for the whole class.
 */
package com.pelrador;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.Message;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.fragment.GeneralFragment;
import com.pelrador.widget.ImageSector.ImageSelectorActivity;
import com.pelrador.widget.ImageSector.ShowImageActivity;
import com.pelrador.widget.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import muguo.mygrowth.R;

import static com.pelrador.AppRun.post;
import static com.pelrador.AppRun.texts;
import static com.pelrador.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing notices and votes, voting and managing a class group, from the app's start; in numbered order, each test going on from the last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublishJobsTest {
    /**
     * PW is the password of all four accounts. GID is the class group's id as the backend returns
     * it, and CLASS is the group name matched in the home list. VOTE is the vote's content, which
     * tests 2 to 4 use to find the same vote.
     */
    static final String PW = "pw13700", TEACHER = "13700100001", PARENT = "13700100002", STUDENT = "13700100003",
            ADMIN = "13700100009", GID = "213", CLASS = "初一(2)班", VOTE = "春游去哪里？";
    /**
     * The time limit passed to every waitFor in this class.
     */
    static final long WAIT = 20000;
    /**
     * Role uids, as opposed to the login uids that account() returns; they are set once in
     * accounts() and read by the tests and by id().
     */
    static String teacher, parent, student, admin;

    /** A head teacher, a parent (guardian) and a student in class 213 of school 2, and that school's admin. */
    @BeforeClass
    public static void accounts() throws Exception {
        // Comes before any post, because every later step in this method is a backend call.
        AppRun.backend();
        // Gives the admin account role type 1. role() then picks the uid of the relation entry "1"
        // from the login reply, since each role has its own uid.
        post("Member/setrole", json("uid", account(ADMIN, "王校长"), "type", 1, "rusername", "admin2", "rpassword", "admin123"));
        admin = role(ADMIN, "1");
        post("Member/setrole", json("uid", account(TEACHER, "周老师"), "type", 2));
        teacher = role(TEACHER, "2");
        // The teacher's join request for group 213 in school 2 stays pending until the admin
        // approves it, so the admin role must already exist here.
        post("Group/teacheradd", json("uid", teacher, "sid", 2, "gid", GID, "type", "1"));
        approve(admin, teacher);
        post("Member/setrole", json("uid", account(STUDENT, "李小明"), "type", 3));
        student = role(STUDENT, "3");
        // Registers the parent role against the student's phone and password, so the student
        // account must exist first. The relation "爸爸" is why test5 expects the member list to show
        // the student's name followed by 爸爸.
        post("Member/addrole_registered", json("uid", account(PARENT, "李大明"), "rusername", STUDENT, "rpassword", PW, "relation", "爸爸"));
        parent = role(PARENT, "4");
        // Both join requests are approved by the teacher, which works only because the teacher's
        // own membership was approved above.
        for (String member : new String[] {student, parent}) {
            post("Group/studentadd", json("uid", member, "sid", 2, "gid", GID));
            approve(teacher, member);
        }
        // Marks external storage as mounted for the whole class, before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endApp() throws Exception {
        AppRun.newProcess();
    }

    @Test
    public void test1_publishesANoticeWithTypeScopeFileAndImage() throws Exception {
        // Logs in as the teacher, and the home page's publish entry opens Pb2Activity.
        Activity main = AppRun.login(TEACHER, PW).get();
        main.findViewById(R.id.publishInfoTextView).performClick();
        Pb2Activity pb2 = (Pb2Activity) AppRun.next(main).get();
        final GeneralFragment form = (GeneralFragment) pb2.getSupportFragmentManager().findFragmentById(R.id.pb_fragment1);
        final View v = form.getView();
        // Reads the form's private list "listadapter" by reflection and waits until it has
        // entries, before the type picker is opened.
        assertTrue(waitFor(() -> !((List<?>) field(form, "listadapter")).isEmpty(), WAIT));
        v.findViewById(R.id.general_msg_type_layout).performClick();
        Activity types = AppRun.next(pb2).get();
        // Picks the type row 活动通知 in the picker activity that the type layout started.
        tapRow((ListView) types.findViewById(R.id.dialog_listview), "活动通知", R.id.item_selecte);
        ((EditText) v.findViewById(R.id.generalmsg_content_edit)).setText("没有范围");
        // With content but no scope, sending must stop at a toast and not reach the backend.
        v.findViewById(R.id.generalmsg_send_button).performClick();
        assertEquals("请选择发布范围！", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.general_send_area_layout).performClick();
        ActivityController<Activity> scope = AppRun.next(pb2);
        final ListView classes = (ListView) scope.get().findViewById(R.id.schoolgroup_list);
        assertTrue(waitFor(() -> classes.getChildCount() > 0, WAIT));
        tapRow(classes, CLASS, R.id.group_check_item);
        // Ends the scope page by driving its controller through pause, stop and destroy, after the
        // class row was checked.
        scope.pause().stop().destroy();
        String notice = "周五下午春游，请带水壶";
        ((EditText) v.findViewById(R.id.generalmsg_content_edit)).setText(notice);

        // A small file in the cache dir that begins with PDF header text, to be attached as the
        // notice's file.
        File pdf = file("plan.pdf", "%PDF-1.4 plan".getBytes("UTF-8"));
        v.findViewById(R.id.general_addannex_button).performClick();
        Intent choose = shadowOf(pb2).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // Plays the file picker's answer: the form receives the file's URI as if the user had
        // chosen it.
        shadowOf(pb2).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // an upload is over when its progress dialog closes; until then the user can tap nothing else
        assertTrue(waitFor(() -> texts(v).contains("删除") && !((Dialog) field(form, "pgl")).isShowing(), WAIT));

        // The path must be set before the provider answers any query, since Gallery returns it as
        // its only row.
        Gallery.path = png("photo.png", Color.rgb(40, 140, 220)).getAbsolutePath();
        // Registers Gallery under the authority "media", which is MediaStore's, so the image
        // selector's media queries get the one picture.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        v.findViewById(R.id.general_addImage_button).performClick();
        Intent toSelector = shadowOf(pb2).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, toSelector).setup().get();
        // The folder list is found by type with a depth-first search of the window, since no id is
        // used for it.
        final ListView folders = first(selector.getWindow().getDecorView(), ListView.class);
        assertTrue(waitFor(() -> folders.getChildCount() > 0, WAIT));
        // Tapping the first folder makes the selector start ShowImageActivity, which is built from
        // that recorded intent.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Intent toShow = shadowOf(selector).getNextStartedActivity();
        Activity show = Robolectric.buildActivity(ShowImageActivity.class, toShow).setup().get();
        final GridView grid = (GridView) show.findViewById(R.id.child_grid);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, WAIT));
        // Checks the first picture's checkbox, then the header's right text confirms the choice.
        first(grid.getChildAt(0), CheckBox.class).performClick();
        show.findViewById(R.id.headview_right_text).performClick();
        // Robolectric does not deliver results between built activities, so each result is handed
        // back by hand: the grid's to the selector, then the selector's to the form.
        shadowOf(selector).receiveResult(toShow, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        new File(Gallery.path).delete(); // the picture is gone while it is sent: its upload fails, and a retry sends it
        shadowOf(pb2).receiveResult(toSelector, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(waitFor(() -> texts(v).contains("重新上传"), WAIT));
        // Writes the picture again at the same path, so the retry finds a file to send.
        png("photo.png", Color.rgb(40, 140, 220));
        AppRun.byText(v, "重新上传").performClick();
        // Two 删除 entries mean both attachments are in place: one for the file and one for the
        // picture.
        assertTrue(waitFor(() -> texts(v).contains("photo.png") && count(texts(v), "删除") == 2
                && !((Dialog) field(form, "pgl")).isShowing(), WAIT));

        v.findViewById(R.id.generalmsg_send_button).performClick();
        assertTrue(waitFor(() -> "发布信息成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // On success the form finishes itself.
        assertTrue(pb2.isFinishing());
        Activity group = openGroup(main);
        final ListView stream = (ListView) group.findViewById(R.id.listView);
        assertTrue(waitFor(() -> texts(stream).contains(notice), WAIT));
        // Reads the first entry of the teacher's message list for the class and checks its
        // category and that both attachments went with it.
        JSONObject sent = post("Message/messagelist", json("gid", GID, "uid", teacher)).getJSONArray("data").getJSONObject(0);
        assertEquals("4", sent.getString("catid"));
        // filenames comes back as a string holding a JSON array, so it is parsed a second time.
        assertEquals(2, new JSONArray(sent.getString("filenames")).length());
    }

    @Test
    public void test2_createsAVoteFromTheGroupsPanel() throws Exception {
        Activity group = openGroup(AppRun.login(TEACHER, PW).get());
        // The group page's send button opens its panel, whose vote entry opens the vote form.
        group.findViewById(R.id.toSend).performClick();
        group.findViewById(R.id.publishVoteLayout).performClick();
        Pb2Activity pb2 = (Pb2Activity) AppRun.next(group).get();
        final View v = pb2.getSupportFragmentManager().findFragmentById(R.id.pb_fragment1).getView();
        ((EditText) v.findViewById(R.id.check_content_edit)).setText(VOTE);
        final ListView options = (ListView) v.findViewById(R.id.check_program_list);
        // Each click adds one empty option row, so three clicks give three rows.
        for (int i = 0; i < 3; i++) {
            v.findViewById(R.id.check_add_selected_button).performClick();
        }
        assertTrue(waitFor(() -> options.getChildCount() >= 3, WAIT));
        // Deletes the third row, leaving two options.
        options.getChildAt(2).findViewById(R.id.check_program_delete).performClick();
        assertTrue(waitFor(() -> options.getAdapter().getCount() == 3, WAIT)); // two options and the footer
        ((EditText) options.getChildAt(0).findViewById(R.id.program_one)).setText("公园");
        ((EditText) options.getChildAt(1).findViewById(R.id.program_one)).setText("博物馆");
        // The second option's image button opens a popup menu.
        options.getChildAt(1).findViewById(R.id.check_program_image).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1); // 相册
        Intent pick = shadowOf(pb2).getNextStartedActivity();
        shadowOf(pb2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("museum.png", Color.rgb(90, 160, 60)))));
        // 64 is the width of every picture png() makes, so a 64-wide bitmap in the row means the
        // chosen picture is shown.
        assertTrue(waitFor(() -> shownWidth((ImageView) options.getChildAt(1).findViewById(R.id.imageView)) == 64, WAIT));
        v.findViewById(R.id.check_type_two).performClick();
        v.findViewById(R.id.check_msg_type_layout).performClick();
        Activity time = AppRun.next(pb2).get();
        WheelView year = (WheelView) time.findViewById(R.id.wheel_year);
        // The wheel index is next year minus 2005, which points at next year if the wheel's first
        // entry is 2005, so the deadline lies in the future.
        year.setSeletion(Calendar.getInstance().get(Calendar.YEAR) + 1 - 2005);
        time.findViewById(R.id.timeselecte_over).performClick();
        // Runs the work posted to the main looper after the time page closes, before sending.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        v.findViewById(R.id.check_send_button).performClick();
        assertTrue(waitFor(() -> "发布投票成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(pb2.isFinishing());
        final ListView stream = (ListView) group.findViewById(R.id.listView);
        assertTrue(waitFor(() -> texts(stream).contains(VOTE), WAIT));
        // Finds the vote's id through the message list and reads the vote back. Entry 1 of
        // filenames is the second option's picture, stored under /Uploads/.
        JSONObject shown = post("Vote/show", json("id", id(VOTE), "uid", teacher)).getJSONObject("data");
        assertEquals("0", shown.getString("votetype"));
        assertTrue(new JSONArray(shown.getString("filenames")).getJSONObject(1).getString("filepath").startsWith("/Uploads/"));
    }

    @Test
    public void test3_votesAndSeesTheTotals() throws Exception {
        // Deadlines are in seconds. The first vote ends one second from now and the second a day
        // (86400 s) after that, so after the 2.1 s sleep only the first has expired.
        long deadline = System.currentTimeMillis() / 1000 + 1;
        // option is a JSON array encoded as a string inside the request body.
        post("Vote/addVote", json("uid", teacher, "votetype", 1, "vote_time", deadline, "optiontype", 1, "scale", GID,
                "content", "上周的问卷", "option", "[{\"option\":\"好\"},{\"option\":\"不好\"}]"));
        post("Vote/addVote", json("uid", teacher, "votetype", 1, "vote_time", deadline + 86400, "optiontype", 1, "scale", GID,
                "content", "几点出发", "option", "[{\"option\":\"9-10点\"},{\"option\":\"下午\"}]"));
        Thread.sleep(2100);
        Activity group = openGroup(AppRun.login(PARENT, PW).get());
        // The expired vote's page must say 已过期.
        final Activity expired = openRow(group, "上周的问卷");
        assertTrue(waitFor(() -> texts(expired.getWindow().getDecorView()).contains("已过期"), WAIT));

        final Activity open = openRow(group, VOTE);
        final ListView rows = (ListView) open.findViewById(R.id.vote_xlist);
        assertTrue(waitFor(() -> texts(rows).contains("投票"), WAIT));
        // Picks 博物馆 with its row's radio button, then taps the 投票 row's button.
        tapRow(rows, "博物馆", R.id.item_vote1_rd1);
        tapRow(rows, "投票", R.id.item_vote2_btn1);
        // After voting, the page shows 已投票 and a total of one voter.
        assertTrue(waitFor(() -> texts(rows).contains("已投票") && texts(rows).contains("总投票数1人"), WAIT));

        final ListView more = (ListView) openRow(group, "几点出发").findViewById(R.id.vote_xlist); // several choices
        assertTrue(waitFor(() -> texts(more).contains("投票"), WAIT));
        // This vote takes several choices, so its rows carry a different check control,
        // item_vote1_rdmore1.
        tapRow(more, "9-10点", R.id.item_vote1_rdmore1);
        tapRow(more, "投票", R.id.item_vote2_btn1);
        // The per-option count is matched as the exact text, trailing spaces included.
        assertTrue(waitFor(() -> texts(more).contains("已投票") && texts(more).contains("1票   "), WAIT));
        assertTrue(texts(more).contains("总投票数1人"));
    }

    @Test
    public void test4_theAuthorDeletesTheVote() throws Exception {
        // Taken before the vote is deleted, while it is still in the message list.
        String id = id(VOTE);
        Activity author = openRow(openGroup(AppRun.login(TEACHER, PW).get()), VOTE);
        assertTrue(waitFor(() -> author.findViewById(R.id.opsImageView).getVisibility() == View.VISIBLE, WAIT));
        author.findViewById(R.id.opsImageView).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        assertTrue(waitFor(() -> author.isFinishing(), WAIT));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The backend answers a reader's request with this message once the vote is deleted.
        assertEquals("投票已被删除", post("Vote/show", json("id", id, "uid", parent)).getString("msg"));
    }

    @Test
    public void test5_listsMembersShowsTheQrCodeAndRemovesAMember() throws Exception {
        Activity group = openGroup(AppRun.login(TEACHER, PW).get());
        // The menu's group item opens the member page.
        menu(group, R.id.ttt_group);
        Activity page = AppRun.next(group).get();
        final ListView members = (ListView) page.findViewById(R.id.group_xlist);
        // The member list shows each name as the backend builds it, the parent as the student's
        // name plus the relation.
        assertTrue(waitFor(() -> texts(members).containsAll(Arrays.asList("周老师", "李小明", "李小明爸爸")), WAIT));
        // Advances the main looper by 50 ms so the QR image is laid out and drawn before it is
        // copied.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View qr = page.findViewById(R.id.qrImageView);
        // Draws the QR view onto a white bitmap of its own size, so transparent pixels count as
        // light when ZXing reads the pixels.
        Bitmap seen = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(seen).drawColor(Color.WHITE);
        qr.draw(new Canvas(seen));
        int[] pixels = new int[seen.getWidth() * seen.getHeight()];
        seen.getPixels(pixels, 0, seen.getWidth(), 0, 0, seen.getWidth(), seen.getHeight());
        // The QR text is JSON holding the group's id and its name, which is the class name joined
        // to the school name.
        JSONObject code = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(seen.getWidth(), seen.getHeight(), pixels)))).getText());
        assertEquals(GID, code.getString("gid"));
        assertEquals(CLASS + "-上海明德中学", code.getString("name"));

        // tapRow compares whole texts, so only the student's row matches and not the parent's.
        tapRow(members, "李小明", R.id.item_delete_btn1);
        assertTrue(waitFor(() -> !texts(members).contains("李小明") && texts(members).contains("李小明爸爸"), WAIT));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void test6_quitsTheGroupAndItLeavesTheHomeList() throws Exception {
        ActivityController<Activity> main = AppRun.login(PARENT, PW);
        Activity group = openGroup(main.get());
        menu(group, R.id.ttt_quit_group);
        // Confirms the quit dialog; 是 is the positive button here, unlike the delete dialog in
        // test4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 是
        assertTrue(waitFor(() -> group.isFinishing(), WAIT));
        assertEquals("成功退出", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the home page makes it load its list again, so the quitted class
        // can disappear.
        main.pause().resume();
        final ListView home = (ListView) main.get().findViewById(R.id.homeschool_child_listview);
        // row() gives -1 once no item in the list has the class name.
        assertTrue(waitFor(() -> row(home, CLASS) < 0, WAIT));
    }

    @Test
    public void test7_changesTheGroupsBackgroundAndLogo() throws Exception {
        Activity group = openGroup(AppRun.login(ADMIN, PW).get());
        final ImageView bg = (ImageView) group.findViewById(R.id.group_header_bg);
        final ImageView logo = (ImageView) group.findViewById(R.id.group_header_logo);
        for (int item : new int[] {R.id.changeBgTextView, R.id.changeLogoTextView}) {
            // Clearing toasts makes each loop wait for its own 修改成功 and not the previous one.
            ShadowToast.reset();
            menu(group, item);
            // Item 1 of the picture source dialog is the album, which starts the picker handed
            // back below.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
            Intent pick = shadowOf(group).getNextStartedActivity();
            shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("class.png", Color.rgb(240, 150, 30)))));
            assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        }
        // Both header views must end up showing a 64-wide picture from png().
        assertTrue(waitFor(() -> shownWidth(bg) == 64 && shownWidth(logo) == 64, WAIT));
    }

    /** The form refuses an empty notice; the group's + panel sends its own three-digit group id whole. */
    @Test
    public void test8_anEmptyNoticeIsRefusedAndThePanelsGroupIsSentWhole() throws Exception {
        // Opens the notice form from the group's panel, not from the home page as test1 does.
        Activity group = openGroup(AppRun.login(TEACHER, PW).get());
        group.findViewById(R.id.toSend).performClick();
        group.findViewById(R.id.publishInfoLayout).performClick();
        Pb2Activity pb2 = (Pb2Activity) AppRun.next(group).get();
        View v = pb2.getSupportFragmentManager().findFragmentById(R.id.pb_fragment1).getView();
        // Opened from a group, the form hides the scope picker, so no scope has to be chosen.
        assertEquals(View.GONE, v.findViewById(R.id.general_send_area_layout).getVisibility());
        v.findViewById(R.id.generalmsg_send_button).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        // The refused send must leave the form open.
        assertTrue(!pb2.isFinishing());
        ((EditText) v.findViewById(R.id.generalmsg_content_edit)).setText("明天停课");
        v.findViewById(R.id.generalmsg_send_button).performClick();
        assertTrue(waitFor(() -> "发布信息成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // id() throws an AssertionError if no message of the class has this content, so this call
        // checks that the notice arrived.
        id("明天停课");
    }

    // ---------------------------------------------------------------- helpers

    /** The device's image store: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Read on every query, so it can be changed between tests without rebuilding the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a JSON request body from alternating keys and values, e.g. json("gid", "213") gives
     * {"gid":"213"}. An odd count fails on the missing value, and a key that is not a String fails
     * the cast.
     */
    static String json(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o.toString();
    }

    /**
     * Registers the phone, then logs in to read the account's uid from the login reply's data.
     */
    static long account(String phone, String name) throws Exception {
        AppRun.register(phone, PW, name);
        return post("Member/login", json("username", phone, "password", PW)).getJSONObject("data").getLong("uid");
    }

    /**
     * Searches the login reply's relation array for the entry with the given relation code and
     * returns that role's uid, failing the setup if there is none.
     */
    static String role(String phone, String relation) throws Exception {
        JSONArray roles = post("Member/login", json("username", phone, "password", PW)).getJSONArray("relation");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("relation").equals(relation)) {
                return roles.getJSONObject(i).getString("uid");
            }
        }
        throw new AssertionError("no role " + relation + " for " + phone);
    }

    /** The approver agrees to the requester's pending join requests, as on the requests page. */
    static void approve(String approver, String requester) throws Exception {
        // Reads up to 1000 requests in one page and approves every pending one (status "1") that
        // the requester made, so several matching requests are all approved.
        JSONArray list = post("Group/getlist", json("ruid", approver, "p", 1, "num", 1000)).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            JSONObject request = list.getJSONObject(i);
            if (request.getString("uid").equals(requester) && request.getString("status").equals("1")) {
                post("Group/docheck", json("id", request.getString("applyid"), "gid", request.getString("gid"), "ruid", approver));
            }
        }
    }

    /** Taps the home list's row of the class: its group page. */
    static Activity openGroup(Activity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.homeschool_child_listview);
        // Waits until the class is in the adapter and its row is laid out as a child, since the
        // child is found at the adapter's index.
        assertTrue(waitFor(() -> row(list, CLASS) >= 0 && list.getChildCount() > row(list, CLASS), WAIT));
        int i = row(list, CLASS);
        // The row's index serves as both the position and the id of the click.
        list.performItemClick(list.getChildAt(i), i, i);
        return AppRun.next(main).get();
    }

    /** Scrolls the group stream to the message with that content and taps its row: the notice or vote page. */
    static Activity openRow(Activity group, String content) throws Exception {
        final ListView stream = (ListView) group.findViewById(R.id.listView);
        // The stream may hold more items than are drawn, so the message is found by its adapter
        // position and scrolled to before its row is tapped.
        assertTrue(waitFor(() -> position(stream, content) >= 0, WAIT));
        stream.setSelection(position(stream, content));
        assertTrue(waitFor(() -> texts(stream).contains(content), WAIT));
        tapRow(stream, content, R.id.new_rl_item);
        return AppRun.next(group).get();
    }

    /**
     * Returns the adapter position of the first Message whose content matches, or -1; items of
     * other types, such as a footer, are skipped.
     */
    static int position(ListView stream, String content) {
        for (int i = 0; i < stream.getAdapter().getCount(); i++) {
            Object item = stream.getAdapter().getItem(i);
            if (item instanceof Message && content.equals(((Message) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** The id of the class's message or vote with that content. */
    static String id(String content) throws Exception {
        // Returns the id of the first message of the class in the teacher's list whose content
        // matches exactly.
        JSONArray list = post("Message/messagelist", json("gid", GID, "uid", teacher)).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("content").equals(content)) {
                return list.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError(content + " not in class " + GID);
    }

    /** Opens the group page's menu (the toolbar's menu button) and taps the item. */
    static void menu(Activity group, int item) {
        group.findViewById(R.id.menuImageView).performClick();
        group.findViewById(item).performClick();
        // Runs the posted work of the menu click before the caller looks for the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int row(ListView list, String gname) {
        // The null check covers a list whose adapter is not set yet; every item is cast to Group.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (gname.equals(((Group) list.getAdapter().getItem(i)).getGname())) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the view with the given id in the list row that shows the text. */
    static void tapRow(ListView list, String text, int id) {
        // Only rows that are drawn are searched. The first row whose texts include the text gets
        // its view clicked, and the main looper is then idled so the click's work is done.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(id).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Depth-first search in pre-order: the root itself if it matches, else the first match among
     * its children in order, or null if none is found.
     */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The width of the picture an image view shows, 0 for none. */
    static int shownWidth(ImageView view) {
        // A drawable that is not a BitmapDrawable, or no drawable at all, counts as no picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Counts the texts equal to the given one; texts that only contain it do not count.
     */
    static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads a private field by reflection. getDeclaredField searches only the object's own runtime
     * class, so a field of a superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static File file(String name, byte[] bytes) throws Exception {
        // Files go to the app's cache dir, and a file of the same name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** A small picture, as a camera or gallery would give. */
    static File png(String name, int color) throws Exception {
        // Every picture is 64 by 48 pixels and filled with one color, which is why the tests check
        // for a width of 64. PNG is lossless, so the quality value has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
