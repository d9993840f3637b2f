/*
 * Drives the account screens under Robolectric. Each test creates its accounts through backend
 * calls, launches the app's real activities, types into their fields and taps buttons, then checks
 * toasts, started activities, dialogs and saved preferences. One backend serves the whole class,
 * so every test uses its own phone numbers, and verification codes are read back from the backend
 * with lastCode. Results of requests are polled with waitFor, while local form checks are read
 * straight from the latest toast. Tests that change the location or the offered version restore it
 * in a finally block.
 */
package com.pelrador;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.pelrador.ui.activity.LoginActivity;
import com.pelrador.ui.activity.MainActivity;
import com.pelrador.ui.activity.Pb1Activity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.fragment.MyInfoFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs (open, log in, register, forgotten and changed password, my info, city, update). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Starts the backend once before any test in the class, so accounts made by one test stay
     * there for the rest.
     */
    @BeforeClass
    public static void backend() {
        AppRun.backend();
    }

    /** Leaves no logged-in user manager behind for the test classes that follow in this JVM. */
    @After
    public void endApp() throws Exception {
        AppRun.newProcess();
    }

    /**
     * The preferences file the assertions read: login flag, current user and profiles, city id and
     * name, and the download id.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("muguo", Context.MODE_PRIVATE);
    }

    /**
     * Casts the found view, so the id must name an EditText; the new text replaces whatever is
     * there.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static List<String> screen(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /**
     * showedToast matches any toast shown so far, not only the latest, and waitFor polls it for up
     * to five seconds.
     */
    private static boolean toastShown(String text) throws Exception {
        return AppRun.waitFor(() -> ShadowToast.showedToast(text), 5000);
    }

    /** An account with a teacher role (the settings menu needs a role), made through the backend. */
    private static void accountWithRole(String phone, String pw, String name) throws Exception {
        AppRun.register(phone, pw, name);
        // Logs in through the backend only to get the uid that setrole needs. A reply without data
        // throws a JSONException and fails the test.
        String uid = AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", pw).toString())
                .getJSONObject("data").getString("uid");
        AppRun.post("Member/setrole", new JSONObject().put("uid", uid).put("type", 2).toString());
    }

    /** MainActivity 设置 → Pb2 type 15, the my-info page. */
    private static Activity openMyInfo(Activity main) throws Exception {
        // Needs a logged-in account with a role; without one, the settings entry only shows a
        // toast, as the phone registration test checks.
        AppRun.byText(main.getWindow().getDecorView(), "设置").performClick();
        Activity info = AppRun.next(main).get();
        assertEquals(Pb2Activity.class, info.getClass());
        assertTrue(((Pb2Activity) info).getSupportFragmentManager().findFragmentById(R.id.pb_fragment1) instanceof MyInfoFragment);
        return info;
    }

    @Test
    public void opensOnTheFormAndAfterALoginStraightOnTheMainScreen() throws Exception {
        AppRun.register("13700070001", "pw7001", "七一");
        Activity first = AppRun.launch().get();
        assertTrue(screen(first).containsAll(List.of("登录", "注册新用户", "忘记密码")));
        // Without a saved login, the first activity stays open and shows the login form.
        assertFalse(first.isFinishing());

        AppRun.login("13700070001", "pw7001");
        // A fresh process runs between login and launch, so the second launch can rely only on
        // what the login persisted.
        AppRun.newProcess();
        Activity again = AppRun.launch().get();
        // When a user is logged in, the launch activity finishes itself and starts MainActivity.
        assertTrue(again.isFinishing());
        Activity main = AppRun.next(again).get();
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void logsInWithUsernameAndPassword() throws Exception {
        accountWithRole("13700070002", "pw7002", "七二");
        Activity main = AppRun.login("13700070002", "pw7002").get();
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(MainActivity.class, main.getClass());
        // A successful login stores the flag, the user and the profile data. The contains checks
        // only look for the phone and the name inside the stored strings.
        assertTrue(prefs().getBoolean("IS_LOGIN", false));
        assertTrue(prefs().getString("CURRENT_USER", "").contains("13700070002"));
        assertTrue(prefs().getString("CURRENT_PROFILE", "").contains("七二"));
        assertTrue(prefs().getString("CURRENT_PROFILES", "").contains("七二"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        AppRun.register("13700070012", "pw7012", "七十二");
        Activity login = AppRun.launch().get();
        // Empty fields are refused before any request, so the latest toast is read at once. The
        // backend refuses the wrong password, so that toast needs polling.
        login.findViewById(R.id.login_loginbtn).performClick();
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "13700070012");
        login.findViewById(R.id.login_loginbtn).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_loginbtn).performClick();
        assertTrue(toastShown("用户名或密码错误"));
        // Nothing is started, and the login flag stays unset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("IS_LOGIN", false));
    }

    @Test
    public void registersByPhoneWithACodeAndLogsIn() throws Exception {
        Activity login = AppRun.launch().get();
        login.findViewById(R.id.login_register).performClick();
        Activity reg = AppRun.next(login).get();
        assertEquals(Pb1Activity.class, reg.getClass());
        type(reg, R.id.register_edit_phone, "13700070003");
        reg.findViewById(R.id.register_get_checknumber).performClick();
        assertTrue(toastShown("发送成功"));
        TextView codeButton = (TextView) reg.findViewById(R.id.register_get_checknumber);
        // Within three seconds the code button's text changes to the countdown starting at 60.
        assertTrue(AppRun.waitFor(() -> codeButton.getText().toString().equals("60后重新获取"), 3000));
        type(reg, R.id.register_edit_check, server.BackendServer.lastCode("13700070003"));
        type(reg, R.id.register_edit_userpassword, "pw7003");
        type(reg, R.id.register_edit_comfirmpassword, "pw7003");
        type(reg, R.id.register_edit_studentname, "七三");
        reg.findViewById(R.id.register_sessful).performClick();
        // Registration logs in afterwards, so the test polls until an activity has been started
        // from the form.
        assertTrue(AppRun.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null, 5000));
        Activity main = AppRun.next(reg).get();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(prefs().getString("CURRENT_USER", "").contains("13700070003"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 请稍候... ends with the login
        AppRun.byText(main.getWindow().getDecorView(), "设置").performClick();
        // The new account has no role, so the settings entry shows a toast instead of opening my
        // info.
        assertEquals("请点击<角色管理>创建角色", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesAWrongCodeAndATakenPhone() throws Exception {
        AppRun.register("13700070013", "pw7013", "七十三");
        Activity login = AppRun.launch().get();
        login.findViewById(R.id.login_register).performClick();
        Activity reg = AppRun.next(login).get();
        View codeButton = reg.findViewById(R.id.register_get_checknumber);
        codeButton.performClick(); // nothing typed: refused, and the button can be tapped again
        assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(codeButton::isClickable, 1000));
        // Switches the form to email, where the address format is checked before a code is sent.
        reg.findViewById(R.id.register_email).performClick();
        type(reg, R.id.register_edit_email, "u7c");
        codeButton.performClick();
        assertTrue(toastShown("邮箱格式不正确"));
        assertTrue(AppRun.waitFor(codeButton::isClickable, 1000));
        type(reg, R.id.register_edit_email, "u7c@example.com");
        reg.findViewById(R.id.register_get_checknumber).performClick();
        assertTrue(toastShown("发送成功"));
        String code = server.BackendServer.lastCode("u7c@example.com");
        // Types a code that is sure to differ from the one sent: 111111 when the real code is
        // 000000, otherwise 000000.
        type(reg, R.id.register_edit_check, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.register_edit_userpassword, "pw7c");
        type(reg, R.id.register_edit_comfirmpassword, "pw7c");
        type(reg, R.id.register_edit_studentname, "七C");
        reg.findViewById(R.id.register_sessful).performClick();
        assertTrue(toastShown("验证码错误"));

        // Back to phone with an already registered number. The code, passwords and name stay
        // filled from before, and the form is refused with no activity started.
        reg.findViewById(R.id.register_phone).performClick();
        type(reg, R.id.register_edit_phone, "13700070013");
        reg.findViewById(R.id.register_sessful).performClick();
        assertTrue(toastShown("该手机号已注册"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordLogsInWithAPhoneCode() throws Exception {
        AppRun.register("13700070004", "pw7004", "七四");
        Activity login = AppRun.launch().get();
        login.findViewById(R.id.login_gopassword).performClick();
        Activity go = AppRun.next(login).get();
        assertEquals(Pb1Activity.class, go.getClass());
        // A non-digit in the number is refused with a format toast, and the button becomes
        // clickable again.
        type(go, R.id.gopwd_edit_ep, "1370007000x");
        go.findViewById(R.id.gopwd_get_checknumber).performClick();
        assertTrue(toastShown("手机号格式不正确"));
        assertTrue(AppRun.waitFor(go.findViewById(R.id.gopwd_get_checknumber)::isClickable, 1000));
        type(go, R.id.gopwd_edit_ep, "13700070004");
        go.findViewById(R.id.gopwd_get_checknumber).performClick();
        assertTrue(toastShown("发送成功"));
        type(go, R.id.gopwd_edit_check, server.BackendServer.lastCode("13700070004"));
        // The forgotten-password screen reuses the login button id and logs straight in with the
        // code, with no password.
        go.findViewById(R.id.login_loginbtn).performClick();
        assertTrue(toastShown("登录成功"));
        Activity main = AppRun.next(go).get();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(prefs().getString("CURRENT_USER", "").contains("13700070004"));
    }

    /** A screen left while its request runs: the reply that comes after is dropped, the app goes on. */
    @Test
    public void aReplyToALeftScreenIsDropped() throws Exception {
        accountWithRole("13700070015", "pw7015", "七十五");
        Activity login = AppRun.launch().get();
        login.findViewById(R.id.login_gopassword).performClick();
        ActivityController<Activity> go = AppRun.next(login);
        type(go.get(), R.id.gopwd_edit_ep, "13700070015");
        // leaveBeforeTheReply taps the code button and leaves the screen before the reply comes.
        // Nothing is asserted about the reply itself; the later login and my-info steps must still
        // succeed.
        AppRun.leaveBeforeTheReply(go, () -> go.get().findViewById(R.id.gopwd_get_checknumber).performClick());

        Activity info = openMyInfo(AppRun.login("13700070015", "pw7015").get());
        AppRun.byText(info.getWindow().getDecorView(), "修改密码").performClick();
        ActivityController<Activity> modify = AppRun.next(info);
        // The same check for the change-password screen, reached through my info.
        AppRun.leaveBeforeTheReply(modify, () -> modify.get().findViewById(R.id.modifypwd_get_checknumber).performClick());
    }

    @Test
    public void changesThePasswordWithACode() throws Exception {
        accountWithRole("13700070005", "pw7005", "七五");
        Activity main = AppRun.login("13700070005", "pw7005").get();
        Activity info = openMyInfo(main);
        AppRun.byText(info.getWindow().getDecorView(), "修改密码").performClick();
        Activity modify = AppRun.next(info).get();
        assertEquals(Pb1Activity.class, modify.getClass());
        // No phone is typed, because the code goes to the logged-in account's phone; that is why
        // lastCode is asked for that number.
        modify.findViewById(R.id.modifypwd_get_checknumber).performClick();
        assertTrue(toastShown("发送成功"));
        type(modify, R.id.modifypwd_edit_check, server.BackendServer.lastCode("13700070005"));
        type(modify, R.id.new_password, "new7005");
        type(modify, R.id.ok_new_password, "new7005");
        modify.findViewById(R.id.modify_sessful).performClick();
        assertTrue(toastShown("修改成功"));
        assertTrue(modify.isFinishing());
        // Checks the new password against the backend directly, outside the app.
        assertEquals("登录成功", AppRun.post("Member/login",
                new JSONObject().put("username", "13700070005").put("password", "new7005").toString()).getString("msg"));
    }

    @Test
    public void myInfoShowsTheUserAndLogsOut() throws Exception {
        accountWithRole("13700070006", "pw7006", "七六");
        Activity main = AppRun.login("13700070006", "pw7006").get();
        Activity info = openMyInfo(main);
        List<String> texts = screen(info);
        assertTrue(texts.containsAll(List.of("七六", "账号：13700070006", "修改密码", "退出登录")));
        AppRun.byText(info.getWindow().getDecorView(), "退出登录").performClick();
        // The default is true, so this passes only if the key was written as false.
        assertFalse(prefs().getBoolean("IS_LOGIN", true));
        Activity login = AppRun.next(info).get();
        assertEquals(LoginActivity.class, login.getClass());
        // Logging out opens the login screen, and that screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void detectsTheCityFromTheLocation() throws Exception {
        BDLocation shanghai = new BDLocation();
        shanghai.setLatitude(31.22);
        shanghai.setLongitude(121.48);
        // A fixed location is given to the location client for this test only, and the finally
        // block clears it again.
        LocationClient.setLocation(shanghai);
        try {
            AppRun.launch();
            // Launching starts the city lookup. The test waits for the city id, then checks the
            // stored name.
            assertTrue(AppRun.waitFor(() -> "2".equals(prefs().getString("cid", null)), 5000));
            assertEquals("上海市", prefs().getString("cname", null));
        } finally {
            LocationClient.setLocation(null);
        }
    }

    @Test
    public void checksForAnUpdate() throws Exception {
        // Storage is marked mounted before the download is requested, because the download's
        // destination path is checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.register("13700070008", "pw7008", "七八");
        AppRun.login("13700070008", "pw7008");
        // With no newer version offered, the login's update check ends in a toast.
        assertTrue(toastShown("已是最新版本"));
        try {
            // A newer version with the flag "0" gives an offer dialog whose positive button queues
            // a download.
            server.BackendServer.offerVersion("9.0", "0");
            reopenMain();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(AppRun.texts(offer.getWindow().getDecorView()).contains("有版本更新，是否更新？"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle(200);
            assertFalse(offer.isShowing());
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            // The app saves the download id under plato; the default of -1 finds no request.
            DownloadManager.Request request = shadowOf(dm).getRequest(prefs().getLong("plato", -1));
            assertEquals("http://appserver.example/Uploads/app.apk", shadowOf(request).getUri().toString());
            assertTrue(shadowOf(request).getDestination().getPath().endsWith("/muguo/mygrowth.apk"));

            // With the flag "1", the dialog cannot be cancelled, and its negative button finishes
            // the main screen.
            server.BackendServer.offerVersion("9.0", "1");
            Activity forcedMain = reopenMain();
            AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(AppRun.texts(forced.getWindow().getDecorView()).contains("马上更新"));
            assertFalse(shadowOf(forced).isCancelable());
            forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle(200);
            assertTrue(forcedMain.isFinishing());
        } finally {
            // Restores the offered version so that later tests see no update.
            server.BackendServer.offerVersion("1.0", "0");
        }
    }

    /** Opens the app again (logged in: straight to the main screen) and waits for the update dialog. */
    private static Activity reopenMain() throws Exception {
        // A new process, so the update check runs again on launch. The launch activity forwards a
        // logged-in user to the main screen, which is the next started activity.
        AppRun.newProcess();
        Activity main = AppRun.next(AppRun.launch().get()).get();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        return main;
    }
}
