/*
 * Robolectric tests that drive the app's main screen and its role-adding screens against a backend
 * that each test seeds through AppRun.post. The backend is started once for the class, and
 * AppRun.newProcess runs after every test. Most tests walk the same path: main registers and logs
 * in, roleDialog opens the role-type dialog from the main screen, pickRow chooses a row, and
 * AppRun.next follows each started activity to the Pb1 screen. finishRelation and backOnMain then
 * close the relation screen and wait for the main screen's role bar to grow, reading the new role
 * from UserManger. Each test checks both the views and toasts and UserManger's profiles.
 */
package com.pelrador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.ui.activity.Pb1Activity;
import com.pelrador.ui.fragment.AddManagerFragment;
import com.pelrador.ui.fragment.RoleTabFragment;
import com.pelrador.widget.dialog.RoleSelecteDialog;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's role bar and tabs, adding each kind of role, and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoleJobsTest {
    /**
     * Password for every account this class registers; uid and main log in with it, so they only
     * work for accounts made here with the same value.
     */
    private static final String PW = "pw123456";

    /**
     * Runs once, before any test of the class.
     */
    @BeforeClass
    public static void backend() {
        AppRun.backend();
    }

    /**
     * Runs after every test. Each test registers its own phone numbers, so backend accounts made
     * by one test never meet those of another.
     */
    @After
    public void endApp() throws Exception {
        AppRun.newProcess();
    }

    // ------------------------------------------------------------------ shared set-up

    /** A new account, logged in on the login form; the main screen with its role bar filled. */
    private static ActivityController<Activity> main(String phone, String name, int roles) throws Exception {
        AppRun.register(phone, PW, name);
        ActivityController<Activity> main = AppRun.login(phone, PW);
        final Activity m = main.get();
        // Waits on both the bar's rows and UserManger's profile list, so a caller can read either
        // one without getting ahead of the other.
        assertTrue(AppRun.waitFor(() -> roleNames(m).size() == roles && UserManger.getInstance().getProfiles().size() == roles, 5000));
        return main;
    }

    /**
     * Logs in directly against the Member/login endpoint rather than through the UI, and returns
     * data.uid, the account's own uid. The Member/setrole calls below are posted with this account
     * uid, while role uids come from ucenter's relation array.
     */
    private static long uid(String username) throws Exception {
        return AppRun.post("Member/login", new JSONObject().put("username", username).put("password", PW).toString())
                .getJSONObject("data").getLong("uid");
    }

    /**
     * Reads the label of each row the GridView currently has as a child, so only rows that are
     * laid out count; an empty bar gives an empty list.
     */
    private static List<String> roleNames(Activity main) {
        GridView bar = (GridView) main.findViewById(R.id.homeshcool_role_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            out.add(((TextView) bar.getChildAt(i).findViewById(R.id.homeschool_item_radio)).getText().toString());
        }
        return out;
    }

    /**
     * Labels of the tab strip above the main screen's pager, in order.
     */
    private static List<String> tabs(Activity main) {
        return AppRun.texts(main.findViewById(R.id.tabs));
    }

    /** Taps the radio of the row of the role-type dialog that shows the label. */
    private static void pickRow(Activity dialog, String label) throws Exception {
        // The role-type dialog must show exactly four rows within 3 s, or the wait fails before
        // any row is searched.
        final ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 4, 3000));
        // Only the first row whose texts contain the label is tapped, and only through its
        // item_selecte_two view. If no row matches, the error lists every text in the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppRun.texts(row).contains(label)) {
                row.findViewById(R.id.item_selecte_two).performClick();
                return;
            }
        }
        throw new AssertionError(label + " not in " + AppRun.texts(list));
    }

    /** 角色管理 on the main screen: the role-type dialog it opens. */
    private static Activity roleDialog(Activity main) throws Exception {
        // Tapping the add button starts the dialog as an activity of its own. AppRun.next returns
        // that started activity, and its class is checked to be sure it is the role-type dialog.
        main.findViewById(R.id.homeschool_add_button).performClick();
        Activity dialog = AppRun.next(main).get();
        assertEquals(RoleSelecteDialog.class, dialog.getClass());
        return dialog;
    }

    /** 我是学生监护人: the Pb1 screen with the guardian tabs (已有账号 shown). */
    private static Activity guardianScreen(Activity main) throws Exception {
        // Picking the guardian row starts Pb1; the check on pb_fragment confirms that the guardian
        // tabs are shown and not another role form.
        Activity dialog = roleDialog(main);
        pickRow(dialog, "我是学生监护人");
        Activity pb1 = AppRun.next(dialog).get();
        assertTrue(((Pb1Activity) pb1).getSupportFragmentManager().findFragmentById(R.id.pb_fragment) instanceof RoleTabFragment);
        return pb1;
    }

    /**
     * Sets the text directly, with no key events, so the field's listeners see only the final
     * value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick returns true only when a click listener ran, so a view left without one fails
     * here instead of silently doing nothing.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** On the relation screen: picks the relation and taps 完成; the screen closes on 设置成功. */
    private static void finishRelation(Activity pb1, int relation, String other) throws Exception {
        // addjfs_over only exists once the relation screen has replaced the previous form, so this
        // wait is what orders the clicks below after that switch.
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.addjfs_over) != null, 5000));
        click(pb1, relation);
        // other is only needed for the free-text relation; a null leaves qita_text untouched.
        if (other != null) {
            type(pb1, R.id.qita_text, other);
        }
        click(pb1, R.id.addjfs_over);
        // The toast is checked only after the screen is finishing, so it is the one shown for the
        // successful save and not an earlier one.
        assertTrue(AppRun.waitFor(pb1::isFinishing, 5000));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back on the main screen (resumed): the profile of the new role once ucenter has answered. */
    private static Profile backOnMain(ActivityController<Activity> main, int roles) throws Exception {
        // Pausing and resuming the main screen is what makes it fetch the roles again. The new
        // role is taken to be the last profile; for roles = 1 that is index 0.
        main.pause().resume();
        final Activity m = main.get();
        assertTrue(AppRun.waitFor(() -> roleNames(m).size() == roles, 5000));
        return UserManger.getInstance().getProfiles().get(roles - 1);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void mainScreenShowsRolesWithUnreadDotAndSwitchesTheActiveRole() throws Exception {
        // an account with a school-admin and a teacher role; another admin of that school posts a notice
        AppRun.register("13700080011", PW, "周校长");
        // The account uid, not a role uid, is what Member/setrole expects below.
        long account = uid("13700080011");
        // Type 1 with the school-admin credentials gives the account an admin role; the second
        // call (type 2) adds a teacher role to the same account.
        AppRun.post("Member/setrole", new JSONObject().put("uid", account).put("type", 1).put("rusername", "admin2").put("rpassword", "admin123").toString());
        AppRun.post("Member/setrole", new JSONObject().put("uid", account).put("type", 2).toString());
        // A second account that is admin of the same school, since it uses the same rusername and
        // rpassword.
        AppRun.register("13700080012", PW, "吴校长");
        long otherAdmin = uid("13700080012");
        AppRun.post("Member/setrole", new JSONObject().put("uid", otherAdmin).put("type", 1).put("rusername", "admin2").put("rpassword", "admin123").toString());
        // ucenter's relation array holds role entries. Its first uid is the other admin's role
        // uid, and the notice is posted with that uid rather than the account uid.
        String otherAdminRole = AppRun.post("Member/ucenter", new JSONObject().put("uid", otherAdmin).toString())
                .getJSONObject("data").getJSONArray("relation").getJSONObject(0).getString("uid");
        AppRun.post("Message/addInfo", new JSONObject().put("uid", Long.parseLong(otherAdminRole)).put("catid", 1).put("scale", "2")
                .put("title", "开会通知").put("content", "全校开会").toString());

        // Logged in as the first account, whose bar must show both roles.
        ActivityController<Activity> main = AppRun.login("13700080011", PW);
        Activity m = main.get();
        assertTrue(AppRun.waitFor(() -> roleNames(m).size() == 2, 5000));
        GridView bar = (GridView) m.findViewById(R.id.homeshcool_role_listview);
        List<Profile> profiles = UserManger.getInstance().getProfiles();
        // The admin role comes first in the profiles, with relation "1", matching the setrole type
        // used for it.
        assertEquals("1", profiles.get(0).relation);
        // Only the admin row carries the unread dot; the notice went to the admin's school, and
        // the teacher row stays without it.
        assertEquals(View.VISIBLE, bar.getChildAt(0).findViewById(R.id.imagepoit).getVisibility());
        assertEquals(View.GONE, bar.getChildAt(1).findViewById(R.id.imagepoit).getVisibility());
        // With no choice made yet, the first profile is the active one.
        assertEquals(profiles.get(0).uid, UserManger.getInstance().getCurrentProfile().uid);
        ViewPager pager = (ViewPager) m.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(List.of("家校", "日程", "通讯录"), tabs(m));
        ViewGroup tabBar = (ViewGroup) m.findViewById(R.id.tabs);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            assertEquals(1, ((TextView) tabBar.getChildAt(i)).getLineCount()); // the whole label, on one line
        }
        // Kept to compare against the page the adapter gives after the role switch.
        Object homeBefore = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        AppRun.screenshot(m, "roles-main-two-roles");

        // Tapping the second row's radio switches the active role; the 300 ms settle lets the
        // pager rebuild before the checks.
        bar.getChildAt(1).findViewById(R.id.homeschool_item_radio).performClick();
        AppRun.settle(300);
        // The switch is checked in UserManger, in the radio's selected state and in the pager,
        // which still has three pages.
        assertEquals(profiles.get(1).uid, UserManger.getInstance().getCurrentProfile().uid);
        assertTrue(bar.getChildAt(1).findViewById(R.id.homeschool_item_radio).isSelected());
        assertEquals(3, pager.getAdapter().getCount());
        // A different object at position 0 shows the home page was built anew for the new role
        // rather than reused.
        assertNotSame(homeBefore, ((FragmentPagerAdapter) pager.getAdapter()).getItem(0));
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).isAdded()); // the new page is the one shown
        AppRun.screenshot(m, "roles-main-switched");
    }

    @Test
    public void addsATeacherRoleFromRoleManagement() throws Exception {
        // A new account with no role: the bar is empty and the pager has no pages at all.
        ActivityController<Activity> main = main("13700080021", "郑老师", 0);
        Activity m = main.get();
        assertEquals(0, ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter().getCount());
        ((ViewGroup) ((ViewGroup) m.findViewById(R.id.bottomLayout)).getChildAt(0)).getChildAt(0).performClick(); // 菜单
        // With no role, the publish entry only answers with a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the menu slides up
        AppRun.screenshot(m, "roles-main-no-role");
        // Publishing needs a role, so the app points to role management instead.
        click(m, R.id.publishInfoTextView);
        assertEquals("请点击<角色管理>创建角色", ShadowToast.getTextOfLatestToast());
        click(m, R.id.backgroundView); // closes the menu, the role bar is back

        // The role-type dialog is opened here from the main screen.
        Activity dialog = roleDialog(m);
        AppRun.screenshot(dialog, "roles-role-dialog");
        // The teacher row makes the role without any further form: the dialog itself finishes.
        pickRow(dialog, "我是教师");
        assertTrue(dialog.isFinishing());

        // The teacher role is the first and only profile once the main screen has reloaded.
        Profile teacher = backOnMain(main, 1);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.role.changes".equals(i.getAction()))); // sent on 设置成功
        // Relation "2" matches the setrole type that makes teacher roles in the other tests.
        assertEquals("2", teacher.relation);
        assertEquals(List.of("郑老师"), roleNames(m));
        // A first role also becomes the active one, and the teacher gets the same three tabs as
        // the admin account.
        assertEquals(teacher.uid, UserManger.getInstance().getCurrentProfile().uid);
        assertEquals(List.of("家校", "日程", "通讯录"), tabs(m));
        AppRun.screenshot(m, "roles-main-teacher");
    }

    @Test
    public void addsASchoolAdminRole() throws Exception {
        // New account with no role; the admin row leads to the AddManagerFragment form hosted by
        // Pb1.
        ActivityController<Activity> main = main("13700080031", "冯老师", 0);
        Activity dialog = roleDialog(main.get());
        pickRow(dialog, "我是学校系统管理员");
        Activity pb1 = AppRun.next(dialog).get();
        assertTrue(((Pb1Activity) pb1).getSupportFragmentManager().findFragmentById(R.id.pb_fragment) instanceof AddManagerFragment);
        // A wrong password first: the toast comes back from the server, and the screen must stay
        // open.
        type(pb1, R.id.addmanager_edit_ep, "admin1");
        type(pb1, R.id.addmanager_edit_password, "wrong");
        click(pb1, R.id.addmanager_loginbtn);
        assertTrue(AppRun.waitFor(() -> "管理员账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(pb1.isFinishing());
        // The same credentials that setrole uses for school admins elsewhere; with them the form
        // saves and closes.
        type(pb1, R.id.addmanager_edit_password, "admin123");
        AppRun.screenshot(pb1, "roles-add-admin");
        click(pb1, R.id.addmanager_loginbtn);
        assertTrue(AppRun.waitFor(pb1::isFinishing, 5000));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The new profile has relation "1", the admin type.
        assertEquals("1", backOnMain(main, 1).relation);
    }

    @Test
    public void guardianLinksAnExistingStudentAccountOverHttps() throws Exception {
        // The student account must exist before the guardian can link it with its username and
        // password.
        AppRun.register("13700080042", PW, "陈小明");
        ActivityController<Activity> main = main("13700080041", "陈爸", 0);
        Activity pb1 = guardianScreen(main.get());
        type(pb1, R.id.role_username, "13700080042");
        type(pb1, R.id.role_userpassword, "wrong");
        click(pb1, R.id.role_next_step);
        // A wrong password is refused with the toast; the 8 s limit allows for the slower
        // verification request.
        assertTrue(AppRun.waitFor(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()), 8000));
        type(pb1, R.id.role_userpassword, PW);
        AppRun.screenshot(pb1, "roles-guardian-login");
        click(pb1, R.id.role_next_step);
        // With the right password the form is replaced by the relation screen.
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.addjfs_over) != null, 8000));
        AppRun.screenshot(pb1, "roles-guardian-relation");
        // With no relation chosen, 完成 is refused at once, so the toast is checked without waiting.
        click(pb1, R.id.addjfs_over);
        assertEquals("请选择或输入角色关系！", ShadowToast.getTextOfLatestToast());
        // The free-text relation: qita is chosen and its field filled.
        finishRelation(pb1, R.id.qita, "舅舅");
        Profile p = backOnMain(main, 1);
        // A guardian role has relation "4"; the profile shows the student's name and the typed
        // relation text as its description.
        assertEquals("4", p.relation);
        assertEquals("陈小明", p.name);
        assertEquals("舅舅", p.relationdesc);

        // the same student again: refused, and 完成 can be tapped again
        Activity again = guardianScreen(main.get());
        // The same student again, now with a preset relation: the server refuses the second link.
        type(again, R.id.role_username, "13700080042");
        type(again, R.id.role_userpassword, PW);
        click(again, R.id.role_next_step);
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.addjfs_over) != null, 8000));
        click(again, R.id.baba);
        click(again, R.id.addjfs_over);
        assertTrue(AppRun.waitFor(() -> "已关联该学生".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal, 完成 is still clickable and the screen stays, so the user can try
        // again.
        assertTrue(again.findViewById(R.id.addjfs_over).isClickable());
        assertFalse(again.isFinishing());
    }

    @Test
    public void guardianRegistersANewStudentAndLinksIt() throws Exception {
        ActivityController<Activity> main = main("13700080051", "褚妈", 0);
        Activity pb1 = guardianScreen(main.get());
        // Switches the guardian tabs to the form that registers a new student account.
        pb1.findViewById(R.id.role_radio_new_register).performClick();
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.gregister_next_step) != null, 3000));
        // a refused code request: the code button can be tapped again (phone, then email)
        type(pb1, R.id.gregister_edit_phone, "1370008005x");
        // The phone value holds a letter; the code request is refused, and the wait for the button
        // to be clickable again runs before the toast check.
        click(pb1, R.id.gregister_get_checknumber);
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.gregister_get_checknumber).isClickable(), 5000));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // The same refusal on the email side, with a value that has no address form.
        click(pb1, R.id.gregister_email);
        type(pb1, R.id.gregister_edit_email, "u8");
        click(pb1, R.id.gregister_get_checknumber_emil);
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.gregister_get_checknumber_emil).isClickable(), 5000));
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // Back to the phone tab with a valid number; this request succeeds.
        click(pb1, R.id.gregister_phone);
        type(pb1, R.id.gregister_edit_phone, "13700080052");
        click(pb1, R.id.gregister_get_checknumber);
        assertTrue(AppRun.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Reads from the backend the code it sent to that number, as a user would type it from the
        // message.
        type(pb1, R.id.gregister_edit_check, server.BackendServer.lastCode("13700080052"));
        type(pb1, R.id.gregister_edit_userpassword, PW);
        type(pb1, R.id.gregister_edit_comfirmpassword, PW);
        type(pb1, R.id.gregister_edit_studentname, "褚小红");
        AppRun.screenshot(pb1, "roles-guardian-register");
        // Registering the student leads straight to the relation screen, where a preset relation
        // is picked.
        click(pb1, R.id.gregister_next_step);
        finishRelation(pb1, R.id.mama, null);
        Profile p = backOnMain(main, 1);
        assertEquals("4", p.relation);
        assertEquals("褚小红", p.name);
        assertEquals("妈妈", p.relationdesc);
        // The new student account exists on the backend and can log in with the given password.
        assertEquals(200, AppRun.post("Member/login", new JSONObject().put("username", "13700080052").put("password", PW).toString()).getInt("code"));
    }

    @Test
    public void guardianLinksAStudentByVerificationCode() throws Exception {
        // The student exists; the guardian proves the link with a code sent to the student's
        // number instead of the password.
        AppRun.register("13700080062", PW, "卫小刚");
        ActivityController<Activity> main = main("13700080061", "卫奶奶", 0);
        Activity pb1 = guardianScreen(main.get());
        // The role_forget_password link opens the code form; the wait is for its next button to
        // exist.
        click(pb1, R.id.role_forget_password);
        assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.forget_next_step) != null, 3000));
        type(pb1, R.id.forget_edit_ep, "13700080062");
        click(pb1, R.id.forget_get_checknumber);
        assertTrue(AppRun.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(pb1, R.id.forget_edit_check, server.BackendServer.lastCode("13700080062"));
        AppRun.screenshot(pb1, "roles-guardian-code");
        // A correct code leads to the relation screen like a password login does.
        click(pb1, R.id.forget_next_step);
        finishRelation(pb1, R.id.nainai, null);
        Profile p = backOnMain(main, 1);
        assertEquals("4", p.relation);
        assertEquals("卫小刚", p.name);
        assertEquals("奶奶", p.relationdesc);
    }

    /** A screen left while its request runs: the reply that comes after is dropped, the app goes on. */
    @Test
    public void aReplyToALeftScreenIsDropped() throws Exception {
        // A student account, needed by the second guardian step, which logs in with it.
        AppRun.register("13700080082", PW, "韩小梅");
        ActivityController<Activity> main = main("13700080081", "韩妈", 0);
        Activity dialog = roleDialog(main.get());
        pickRow(dialog, "我是学校系统管理员");
        // The admin form's controller is kept, since AppRun.leaveBeforeTheReply takes it together
        // with the tap that sends the request.
        ActivityController<Activity> admin = AppRun.next(dialog);
        type(admin.get(), R.id.addmanager_edit_ep, "admin1");
        type(admin.get(), R.id.addmanager_edit_password, "admin123");
        AppRun.leaveBeforeTheReply(admin, () -> click(admin.get(), R.id.addmanager_loginbtn));

        // Each step reopens the role dialog from the main screen, so it also checks that the main
        // screen still works after the previous screen was left mid-request.
        for (int step = 0; step < 2; step++) { // the code request of 验证码关联, then 完成 of the relation screen
            dialog = roleDialog(main.get());
            pickRow(dialog, "我是学生监护人");
            ActivityController<Activity> guardian = AppRun.next(dialog);
            Activity pb1 = guardian.get();
            // Step 0 leaves the code form while its code request is running.
            if (step == 0) {
                click(pb1, R.id.role_forget_password);
                assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.forget_next_step) != null, 3000));
                type(pb1, R.id.forget_edit_ep, "13700080082");
                AppRun.leaveBeforeTheReply(guardian, () -> click(pb1, R.id.forget_get_checknumber));
            } else {
                // Step 1 reaches the relation screen first, then leaves it while the 完成 request
                // runs. No assertion follows the loop: the test passes if no late reply throws.
                type(pb1, R.id.role_username, "13700080082");
                type(pb1, R.id.role_userpassword, PW);
                click(pb1, R.id.role_next_step);
                assertTrue(AppRun.waitFor(() -> pb1.findViewById(R.id.addjfs_over) != null, 8000));
                click(pb1, R.id.baba);
                AppRun.leaveBeforeTheReply(guardian, () -> click(pb1, R.id.addjfs_over));
            }
        }
    }

    @Test
    public void changesTheAvatarOfTheActiveRole() throws Exception {
        // A teacher account made through the endpoints, so the main screen has one role whose
        // avatar can change.
        AppRun.register("13700080071", PW, "蒋老师");
        AppRun.post("Member/setrole", new JSONObject().put("uid", uid("13700080071")).put("type", 2).toString());
        ActivityController<Activity> main = AppRun.login("13700080071", PW);
        Activity m = main.get();
        assertTrue(AppRun.waitFor(() -> roleNames(m).size() == 1, 5000));

        // A 40×40 red PNG written to the app's cache dir; its URI is what the picker hands back
        // below.
        File png = new File(m.getCacheDir(), "avatar.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the header opens a chooser dialog; item 1 must start an ACTION_GET_CONTENT
        // request for a result.
        click(m, R.id.headerImageView);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the result back as if the picker returned the file, which makes the app upload it.
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(AppRun.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // the role's new head comes back with ucenter, and the header shows that image as the stand-in serves it
        assertTrue(AppRun.waitFor(() -> UserManger.getInstance().getProfiles().get(0).head.startsWith("/Uploads/"), 5000));
        String url = "http://media-host.example" + UserManger.getInstance().getProfiles().get(0).head;
        // The loader's memory-cache keys are matched with startsWith, so a key with extra text
        // after the URL still counts as that image being loaded.
        assertTrue(AppRun.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)), 5000));
        AppRun.settle(300);
        // The centre pixel must be red within 2 with green below 8, so the header shows the
        // uploaded square and not a default image.
        Bitmap shown = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.headerImageView)).getDrawable()).getBitmap();
        assertEquals(0xff, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 2);
        assertTrue(Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 8);
        AppRun.screenshot(m, "roles-avatar");
    }
}
