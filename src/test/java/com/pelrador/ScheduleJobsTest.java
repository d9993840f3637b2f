/*
 * Drives the app under Robolectric through its schedule, reminder-alarm and push-notification
 * paths. Every piece of data is first created through AppRun's HTTP calls to the backend that the
 * class setup starts. Each test builds accounts and roles with the static helpers, logs in through
 * AppRun, then works real screens by clicking views, turning the time-dialog wheels and picking
 * dialog rows. Results are checked in three places: the 日程 list adapter, the local PROGRAM store
 * read through DBOPAdapter, and the alarms recorded by the shadow AlarmManager. Times pass between
 * helpers as epoch seconds and are multiplied by 1000 only when compared with alarm trigger times,
 * and since the app works asynchronously most checks poll with AppRun.waitFor.
 */
package com.pelrador;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrador.bean.ProgramBean;
import com.pelrador.db.DBOPAdapter;
import com.pelrador.listener.AlarmReceiver;
import com.pelrador.listener.PlayService;
import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.GNActivity;
import com.pelrador.ui.activity.LoginActivity;
import com.pelrador.ui.activity.MainActivity;
import com.pelrador.ui.activity.MsgManagerActivity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.ui.activity.Pb3Activity;
import com.pelrador.widget.wheelview.WheelView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import muguo.mygrowth.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedule, alarms and push, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobsTest {
    /**
     * The password every helper registers and logs in with, also given to the student that
     * guardian creates.
     */
    static final String PW = "pw123456";

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, before the first test, so every test talks to the backend
        // this call sets up.
        AppRun.backend();
    }

    @After
    public void endApp() throws Exception {
        // Runs after every test, pass or fail, so the next test starts from the process state
        // AppRun.newProcess gives instead of the previous test's screens.
        AppRun.newProcess();
    }

    // ------------------------------------------------------------ set-up on the backend

    /** An account with one role of the type: {account uid, profile uid}. */
    static String[] account(String phone, String name, int type, String... roleFields) throws Exception {
        // Registration alone does not return the uid, so the account logs in once to read data.uid
        // from the login reply.
        AppRun.register(phone, PW, name);
        String uid = AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", PW).toString())
                .getJSONObject("data").getString("uid");
        JSONObject role = new JSONObject().put("uid", uid).put("type", type);
        // Extra fields come as name, value pairs, and the loop stops while a pair is incomplete:
        // given rusername, admin2, rpassword, only rusername is set and the odd last element is
        // skipped.
        for (int i = 0; i + 1 < roleFields.length; i += 2) {
            role.put(roleFields[i], roleFields[i + 1]);
        }
        AppRun.post("Member/setrole", role.toString());
        // A second login returns the relation array that now includes the role just set; the code
        // takes its last entry, so with three roles index 2 is returned.
        JSONArray roles = AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", PW).toString())
                .getJSONArray("relation");
        return new String[] {uid, roles.getJSONObject(roles.length() - 1).getString("uid")};
    }

    /** Puts the role into class 21 of school 2 (as head teacher or as a parent), approved by this class's own admin. */
    static void joinClass(String ruid, boolean teacher) throws Exception {
        // The approving admin is a type-1 role logging in as admin2, created through account on
        // every call; its profile uid is the one Group/getlist and Group/docheck act for.
        String admin = account("13700120099", "钱校长", 1, "rusername", "admin2", "rpassword", "admin123")[1];
        if (teacher) {
            // A teacher joins with cid -1 and type "1", a parent role through Group/studentadd;
            // either call only files an application that still needs the admin's approval below.
            AppRun.post("Group/teacheradd", new JSONObject().put("gid", 21).put("uid", ruid).put("sid", 2).put("cid", -1)
                    .put("type", "1").toString());
        } else {
            AppRun.post("Group/studentadd", new JSONObject().put("gid", 21).put("uid", ruid).put("sid", 2).toString());
        }
        // Asks for up to 1000 applications on page 1 of the admin's list, so this role's request
        // is in the returned data.
        JSONArray applies = AppRun.post("Group/getlist", new JSONObject().put("ruid", admin).put("p", 1).put("num", 1000)
                .toString()).getJSONArray("data");
        for (int i = 0; i < applies.length(); i++) {
            JSONObject request = applies.getJSONObject(i);
            // Only this role's requests with status "1" are approved, each through its own
            // Group/docheck with its applyid; every other request in the list is left as it is.
            if (request.getString("uid").equals(ruid) && request.getString("status").equals("1")) {
                AppRun.post("Group/docheck", new JSONObject().put("id", request.getString("applyid")).put("gid", "21")
                        .put("ruid", admin).toString());
            }
        }
    }

    /** A parent account with a guardian role for a new student: {account uid, profile uid}. */
    static String[] guardian(String phone, String studentPhone, String student) throws Exception {
        AppRun.register(phone, PW, "小明家长");
        String uid = AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", PW).toString())
                .getJSONObject("data").getString("uid");
        // The check code is sent to the student's phone first, because the role call reads it back
        // through BackendServer.lastCode and would find none without this step.
        AppRun.post("Public/sendchecknum_phone", new JSONObject().put("phone", studentPhone).toString());
        AppRun.post("Member/addrole_registering_phone", new JSONObject().put("uid", uid).put("rphone", studentPhone)
                .put("rpassword", PW).put("rrealname", student).put("relation", "爸爸")
                .put("rtelverify", server.BackendServer.lastCode(studentPhone)).toString());
        JSONArray roles = AppRun.post("Member/login", new JSONObject().put("username", phone).put("password", PW).toString())
                .getJSONArray("relation");
        // Index 0 is taken because the freshly registered parent account has only this one role at
        // this point.
        return new String[] {uid, roles.getJSONObject(0).getString("uid")};
    }

    /**
     * Creates a schedule item straight on the backend for who, {account uid, profile uid}, with
     * start and end in epoch seconds. The tests show the codes: frequency 1 is a one-off, 2 shows
     * every day, 3 repeats weekly, 4 monthly and 5 yearly; remind 4 rings 15 minutes early, 3
     * rings 5 minutes early, 2 at the start.
     */
    static void addActivity(String[] who, String title, long start, long end, int remind, int frequency) throws Exception {
        AppRun.post("Activity/addActivity", new JSONObject().put("ruid", who[1]).put("uid", who[0]).put("title", title)
                .put("start_time", start).put("end_time", end).put("remind_time", remind).put("frequency", frequency)
                .put("scale", "").toString());
    }

    // ------------------------------------------------------------ time

    /** Monday 00:00 of the week that holds the day, plus days and hours, in seconds. */
    static long monday(Calendar day, int plusDays, int hour, int minute) {
        Calendar c = (Calendar) day.clone();
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7, so (d + 5) % 7 counts days since Monday: Monday
        // 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6. Subtracting it lands on Monday, then
        // plusDays moves forward, so 6 is that week's Sunday and 9 the next Wednesday.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7) + plusDays);
        // Hour, minute, second and millisecond are all fixed, so the result is an exact minute and
        // can equal an alarm trigger time.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Seconds, the unit of the backend's start_time and end_time.
        return c.getTimeInMillis() / 1000;
    }

    static String day(long seconds) {
        // yyyy.MM.dd in the default time zone, the date format of the 日程 week label and of the row
        // date text.
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(seconds * 1000));
    }

    // ------------------------------------------------------------ the app's screens

    static void click(Activity a, String text) throws Exception {
        // AppRun.byText searches the whole window's view tree for a view showing the text.
        AppRun.byText(a.getWindow().getDecorView(), text).performClick();
        // The 300 ms settle lets work posted by the click run before the caller looks again.
        AppRun.settle(300);
    }

    /** Clicks the view and builds the activity that the click started. */
    static Activity open(Activity from, int id) throws Exception {
        // Robolectric does not build a started activity by itself, so this only works for views
        // whose click starts one.
        from.findViewById(id).performClick();
        AppRun.settle(100);
        // AppRun.next builds the activity the click started and returns it, so dialogs shown as
        // activities can be searched by id.
        return AppRun.next(from).get();
    }

    /** The app's TimeSelecteDialog, opened by the view: the wheels turned to the moment (or its week), then 完成. */
    static void pickTime(Activity from, int id, long seconds) throws Exception {
        Activity dialog = open(from, id);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        // The year wheel's row is the year minus 2005. Year and month are turned with a release so
        // their listener runs, because the day wheel's range follows them; they must be set before
        // the day.
        turn((WheelView) dialog.findViewById(R.id.wheel_year), c.get(Calendar.YEAR) - 2005);
        // Calendar.MONTH is zero-based, so January is row 0; the day wheel takes DAY_OF_MONTH
        // minus 1 for the same reason, and hours and minutes use their values directly as rows.
        turn((WheelView) dialog.findViewById(R.id.wheel_month), c.get(Calendar.MONTH));
        ((WheelView) dialog.findViewById(R.id.wheel_day)).setSeletion(c.get(Calendar.DAY_OF_MONTH) - 1);
        ((WheelView) dialog.findViewById(R.id.wheel_hours)).setSeletion(c.get(Calendar.HOUR_OF_DAY));
        ((WheelView) dialog.findViewById(R.id.wheel_minutes)).setSeletion(c.get(Calendar.MINUTE));
        // The 300 ms settle that follows lets the confirmed moment reach the screen that opened
        // the dialog before the next step.
        dialog.findViewById(R.id.timeselecte_over).performClick();
        AppRun.settle(300);
    }

    /** The wheel scrolled to the row and let go, so its listener hears the choice (the day wheel follows year and month). */
    static void turn(WheelView wheel, int index) {
        // Selection alone does not notify the listener, so the looper is idled to apply it first.
        wheel.setSeletion(index);
        shadowOf(Looper.getMainLooper()).idle();
        // An ACTION_UP at (0, 0) counts as letting go, and the 200 ms of looper time that follows
        // lets the wheel settle and report the row.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The add form filled in (an hour from start, the first repeat choice, the reminder row given) and saved with no network. */
    static void saveOffline(Activity form, String name, long start, int reminderRow) throws Exception {
        ((EditText) form.findViewById(R.id.addprogram_name)).setText(name);
        pickTime(form, R.id.addprogram_Time1, start);
        // The end is one hour after the start: a start at 08:03 gives an end of 09:03.
        pickTime(form, R.id.addprogram_Time2, start + 3600);
        // Row 0 of the list opened by register_next_step is the first repeat choice.
        pickRow(form, R.id.register_next_step, 0);
        // The reminder row is stored as row plus one: row 3 becomes remind_time "4" and rings 15
        // minutes early, row 1 becomes "2" and rings at the start, as the tests check.
        pickRow(form, R.id.addprogram_alertime, reminderRow);
        // With no active network the save takes the app's offline path; the setting is not
        // restored here, so it holds for the rest of the test.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.addprogram_over).performClick();
        // The form finishing within 5 seconds is the only sign that the save went through.
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));
    }

    /** The app's RoleSelecteDialog list, opened by the view: the row at the position chosen. */
    static void pickRow(Activity from, int id, int position) throws Exception {
        Activity dialog = open(from, id);
        ListView list = (ListView) dialog.findViewById(R.id.dialog_listview);
        // getChildAt sees only rows already laid out, so the position must be a visible row; the
        // click goes to its item_selecte view, not to the row.
        list.getChildAt(position).findViewById(R.id.item_selecte).performClick();
        AppRun.settle(300);
    }

    /** The rows the 日程 tab lists (its adapter's items; empty while the app's background query swaps the list). */
    static List<ProgramBean> items(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.program_listview);
        List<ProgramBean> out = new ArrayList<>();
        // The background query can swap the adapter between getCount and getItem and cause
        // IndexOutOfBoundsException; such a read counts as empty, and because callers poll with
        // waitFor they simply read again.
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.add((ProgramBean) list.getAdapter().getItem(i));
            }
        } catch (IndexOutOfBoundsException e) {
            out.clear();
        }
        return out;
    }

    static List<String> rows(Activity main) {
        List<String> out = new ArrayList<>();
        // Titles in adapter order; a repeating item appears once per occurrence, so a daily item
        // gives seven entries in a week.
        items(main).forEach(b -> out.add(b.getTitle()));
        return out;
    }

    static String weekLabel(Activity main) {
        // The label reads as two yyyy.MM.dd dates joined by " - ", Monday and Sunday of the week
        // on screen.
        return ((TextView) main.findViewById(R.id.program_week_date)).getText().toString();
    }

    static ShadowAlarmManager alarms() {
        // The shadow records each alarm set through the application's AlarmManager with its
        // trigger time in milliseconds and its repeat interval.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static ActivityController<Activity> loginToSchedule(String phone) throws Exception {
        ActivityController<Activity> main = AppRun.login(phone, PW);
        // Waits for the main screen to load, then switches to the 日程 tab by its text.
        AppRun.settle(1500);
        click(main.get(), "日程");
        AppRun.settle(1500);
        // Another second of main-looper time lets delayed work posted by the tab run; the
        // controller is returned so tests can pause and resume the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    // ------------------------------------------------------------ jobs

    /** The items of Activity/getactivity expanded by frequency into this week's list, with alarms; another week. */
    @Test
    public void seesThisWeeksScheduleAndPicksAnotherWeek() throws Exception {
        // Type 2 is the teacher role type used throughout these tests.
        String[] teacher = account("13700120001", "周老师", 2);
        Calendar now = Calendar.getInstance();
        // Today's days since Monday, as in monday, so this is today at 19:00.
        long today = monday(now, (now.get(Calendar.DAY_OF_WEEK) + 5) % 7, 19, 0);
        addActivity(teacher, "家长会", today, today + 3600, 4, 1);
        // The five items cover frequencies 1 to 5; the daily 晨读 fills seven rows and the other
        // four one row each.
        addActivity(teacher, "晨读", monday(now, 0, 7, 1), monday(now, 0, 7, 31), 2, 2);
        addActivity(teacher, "升旗仪式", monday(now, 0, 8, 1), monday(now, 0, 9, 1), 3, 3);
        addActivity(teacher, "月考", monday(now, 1, 9, 1), monday(now, 1, 11, 1), 2, 4);
        addActivity(teacher, "春游", monday(now, 3, 10, 1), monday(now, 3, 16, 1), 2, 5);

        Activity main = loginToSchedule("13700120001").get();
        assertEquals(day(monday(now, 0, 0, 0)) + " - " + day(monday(now, 6, 0, 0)), weekLabel(main));
        // 7 daily rows plus 4 others make the 11 awaited here.
        assertTrue(AppRun.waitFor(() -> rows(main).size() == 11, 5000));
        List<String> week = rows(main);
        assertEquals(7, week.stream().filter("晨读"::equals).count());
        assertTrue(week.containsAll(Arrays.asList("家长会", "升旗仪式", "月考", "春游")));
        // Five alarms, one per item, even though 晨读 fills seven rows.
        assertEquals(5, alarms().getScheduledAlarms().size());
        // 家长会 has remind 4, so its alarm is 15 minutes before 19:00, at 18:45, in milliseconds.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == (today - 15 * 60) * 1000L));
        long day = 86400000L; // the weekly item rings 5 minutes early; the monthly and yearly ones again a month and a year later
        assertTrue(alarms().getScheduledAlarms().stream()
                .anyMatch(a -> a.triggerAtTime == (monday(now, 0, 8, 1) - 5 * 60) * 1000L && a.interval == 7 * day));
        // A month lasts 28 to 31 days, so a range is checked; the yearly check likewise allows 365
        // or 366 days.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.interval >= 28 * day && a.interval <= 31 * day));
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.interval >= 365 * day && a.interval <= 366 * day));

        ListView list = (ListView) main.findViewById(R.id.program_listview);
        int meeting = rows(main).indexOf("家长会"); // today's one-off item shows its end time too
        // The row view is built straight from the adapter with no view to reuse, so it reflects
        // that item alone.
        View row = list.getAdapter().getView(meeting, null, list);
        assertEquals(day(today) + " 19:00 - 20:00", ((TextView) row.findViewById(R.id.program_data)).getText().toString());

        Calendar later = (Calendar) now.clone();
        // 37 days ahead is always a different week, five or six weeks on.
        later.add(Calendar.DATE, 37);
        // The calendar button opens the same time dialog, and the picked day decides which week is
        // shown.
        pickTime(main, R.id.program_button_calendar, later.getTimeInMillis() / 1000);
        // The wait's result is not asserted; it only holds off until the first item starts on the
        // new week's Monday or later, so the label and rows are read after the list has moved.
        AppRun.waitFor(() -> !items(main).isEmpty() && Long.parseLong(items(main).get(0).getStart_time())
                >= monday(later, 0, 0, 0), 5000);
        assertEquals(day(monday(later, 0, 0, 0)) + " - " + day(monday(later, 6, 0, 0)), weekLabel(main));
        week = rows(main);
        assertEquals(7, week.stream().filter("晨读"::equals).count());
        assertTrue(week.contains("升旗仪式"));
        // The one-off 家长会 belongs only to this week; monthly and yearly items are not checked in
        // the later week.
        assertFalse(week.contains("家长会"));
    }

    /** A personal item through the form: refused without name or start; online to Activity/addActivity, synced. */
    @Test
    public void addsAPersonalItemOnline() throws Exception {
        account("13700120002", "吴老师", 2);
        ActivityController<Activity> mc = loginToSchedule("13700120002");
        Activity form = open(mc.get(), R.id.program_button_add);
        // The main screen is paused while the form is in front; after the resume below the new
        // item shows in its list.
        mc.pause();
        form.findViewById(R.id.addprogram_over).performClick();
        // The name is validated first: an empty form shows only this toast.
        assertEquals("请输入活动名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.addprogram_name)).setText("家长会");
        form.findViewById(R.id.addprogram_over).performClick();
        assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());

        Calendar now = Calendar.getInstance();
        // Sunday of this week at 19:02.
        long start = monday(now, 6, 19, 2);
        pickTime(form, R.id.addprogram_Time1, start);
        pickTime(form, R.id.addprogram_Time2, start + 3600);
        pickRow(form, R.id.register_next_step, 0);
        // Row 3, stored as remind_time "4".
        pickRow(form, R.id.addprogram_alertime, 3);
        form.findViewById(R.id.addprogram_over).performClick();
        // With the network on, saving sends the item to Activity/addActivity and the form closes
        // when done.
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));

        mc.resume();
        assertTrue(AppRun.waitFor(() -> rows(mc.get()).contains("家长会"), 5000));
    }

    /** Offline, the form's item goes straight into PROGRAM with its alarm, keeping the reminder the user chose. */
    @Test
    public void addsAPersonalItemOffline() throws Exception {
        String[] teacher = account("13700120003", "郑老师", 2);
        ActivityController<Activity> mc = loginToSchedule("13700120003");
        Activity form = open(mc.get(), R.id.program_button_add);
        mc.pause();
        // plusDays 9 is next week's Wednesday, at 08:03.
        long start = monday(Calendar.getInstance(), 9, 8, 3);
        saveOffline(form, "体检", start, 3);

        // With the first two arguments empty and this account's uid and profile uid, the query
        // returns the rows stored for that role.
        List<ProgramBean> stored = DBOPAdapter.getInstance(form).queryProGram("", "", teacher[0], teacher[1]);
        assertEquals(1, stored.size());
        assertEquals("体检", stored.get(0).getTitle());
        // "1" means the reminder is on; the next check shows row 3 stored as "4".
        assertEquals("1", stored.get(0).getIsremind());
        assertEquals("4", stored.get(0).getRemind_time());
        // remind_time 4 rings 15 minutes before the start.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == (start - 15 * 60) * 1000L));
    }

    /** A teacher publishes a reminder to the class (scope required); a parent of the class gets it with its alarm. */
    @Test
    public void publishesAReminderToAClass() throws Exception {
        String[] teacher = account("13700120004", "王老师", 2);
        joinClass(teacher[1], true);
        String[] guardian = guardian("13700120005", "13700120006", "小明");
        // Both roles are approved into class 21, so the class appears in the teacher's scope list
        // and the parent receives what is sent to it.
        joinClass(guardian[1], false);

        ActivityController<Activity> mc = AppRun.login("13700120004", PW);
        AppRun.settle(1500);
        // The teacher's main screen offers 发布日程提醒, which opens the add form.
        click(mc.get(), "发布日程提醒");
        Activity form = AppRun.next(mc.get()).get();
        mc.pause();
        long start = monday(Calendar.getInstance(), 6, 20, 4);
        ((EditText) form.findViewById(R.id.addprogram_name)).setText("运动会");
        pickTime(form, R.id.addprogram_Time1, start);
        pickTime(form, R.id.addprogram_Time2, start + 7200);
        pickRow(form, R.id.register_next_step, 0);
        // Row 1 is stored as remind_time "2" and rings at the start, which is where the parent's
        // alarm is checked below.
        pickRow(form, R.id.addprogram_alertime, 1);
        form.findViewById(R.id.addprogram_over).performClick();
        AppRun.settle(300);
        // A published reminder needs a send scope; without one the save is refused with this
        // toast.
        assertEquals("请选择发送范围", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.general_send_area_layout).performClick();
        ActivityController<Activity> scope = AppRun.next(form);
        ListView classes = (ListView) scope.get().findViewById(R.id.schoolgroup_list);
        // Waits for the class list to fill; the result is not asserted.
        AppRun.waitFor(() -> classes.getAdapter() != null && classes.getChildCount() > 0, 5000);
        // Rows are matched by the class name shown and only 初一(1)班's check box is clicked.
        for (int i = 0; i < classes.getChildCount(); i++) {
            View row = classes.getChildAt(i);
            if (((TextView) row.findViewById(R.id.group_name_item)).getText().toString().equals("初一(1)班")) {
                row.findViewById(R.id.group_check_item).performClick();
            }
        }
        // The scope screen is closed through pause, stop and destroy, so the form is in front
        // again when it saves.
        scope.pause().stop().destroy();
        AppRun.settle(300);
        form.findViewById(R.id.addprogram_over).performClick();
        assertTrue(AppRun.waitFor(form::isFinishing, 5000));

        // Ends the teacher's session so the next login is the parent's.
        UserManger.getInstance().logout(); // 设置 → 退出登录
        Activity parent = loginToSchedule("13700120005").get();
        assertTrue(AppRun.waitFor(() -> rows(parent).contains("运动会"), 5000));
        // With remind_time 2 the parent's alarm falls exactly at the start, in milliseconds.
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime == start * 1000L));
    }

    /** The bell turns the reminder off; 删除 removes the item on the backend, its local rows and its alarm. */
    @Test
    public void togglesTheReminderAndDeletesAnItem() throws Exception {
        String[] teacher = account("13700120007", "陈老师", 2);
        // Weekly (3) with remind 2, so one alarm today at 15:07.
        addActivity(teacher, "值日", monday(Calendar.getInstance(), 0, 15, 7), monday(Calendar.getInstance(), 0, 16, 7), 2, 3);
        ActivityController<Activity> mc = loginToSchedule("13700120007");
        Activity main = mc.get();
        ListView list = (ListView) main.findViewById(R.id.program_listview);
        assertTrue(AppRun.waitFor(() -> rows(main).equals(Arrays.asList("值日")), 5000));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Row 0 is the only row; its bell view toggles the reminder.
        list.getChildAt(0).findViewById(R.id.program_notification_open).performClick();
        assertTrue(AppRun.waitFor(() -> !items(main).isEmpty() && "0".equals(items(main).get(0).getIsremind()), 5000));
        // The off state must show in the list item and in every stored row for the role.
        assertTrue(DBOPAdapter.getInstance(main).queryProGram("", "", teacher[0], teacher[1]).stream()
                .allMatch(b -> b.getIsremind().equals("0")));

        list.getChildAt(0).findViewById(R.id.program_notification_delete).performClick();
        // Delete asks for confirmation first, and the positive button confirms it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal is checked in four places: the list, the local store, the alarms and the
        // backend's getactivity count.
        assertTrue(AppRun.waitFor(() -> rows(main).isEmpty(), 5000));
        assertTrue(DBOPAdapter.getInstance(main).queryProGram("", "", teacher[0], teacher[1]).isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, AppRun.post("Activity/getactivity", new JSONObject().put("ruid", teacher[1]).put("uid", teacher[0])
                .put("p", 1).put("num", 100).toString()).getJSONArray("data").length());

        // a new item at the deleted one's time, then one saved offline at that time too: the alarm carries the latest title
        long start = monday(Calendar.getInstance(), 0, 15, 7);
        addActivity(teacher, "扫除", start, start + 3600, 2, 3);
        mc.pause().resume();
        // After the pause and resume the main screen lists only the new item.
        assertTrue(AppRun.waitFor(() -> rows(main).equals(Arrays.asList("扫除")), 5000));
        // alarmAt returns the first alarm at that time; the deleted item's alarm is gone, so this
        // one is 扫除's.
        assertEquals("扫除", shadowOf(alarmAt(start)).getSavedIntent().getStringExtra("title"));
        Activity form = open(main, R.id.program_button_add);
        mc.pause();
        // Row 1 is stored as remind "2", so the offline item's alarm falls at the same start time
        // as 扫除's; the next check finds that alarm carrying 擦窗.
        saveOffline(form, "擦窗", start, 1);
        assertEquals("擦窗", shadowOf(alarmAt(start)).getSavedIntent().getStringExtra("title"));
        // Lets pending main-looper work run out before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The alarm reaches TestReceiver (manifest) and posts 木果 / title only when the reminder is on; PlayService rings until the
     * notification is tapped (it opens LoginActivity, which stops the sound) or dismissed (TestReceiver stops it). */
    @Test
    public void alarmPostsTheReminderAndPlayServiceRings() throws Exception {
        String[] teacher = account("13700120008", "冯老师", 2);
        // Current minute plus one day, 1440 minutes, turned to seconds, plus 5 minutes: a whole
        // minute a day ahead, so computed alarm times match exactly.
        long start = (System.currentTimeMillis() / 60000 + 24 * 60) * 60 + 5 * 60;
        addActivity(teacher, "交作业", start, start + 1800, 2, 1);
        // 打扫 starts a minute later with remind 1; both items set an alarm, hence the two awaited.
        addActivity(teacher, "打扫", start + 60, start + 1800, 1, 1);
        AppRun.login("13700120008", PW);
        assertTrue(AppRun.waitFor(() -> alarms().getScheduledAlarms().size() == 2, 5000));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        alarmAt(start + 60).send();
        AppRun.settle(300);
        // The remind-1 alarm fires without posting any notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        alarmAt(start).send();
        AppRun.settle(300);
        // The remind-2 alarm posts one, titled 木果 with the item title as text, and starts a
        // service with action com.alarm.play.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("木果", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("交作业", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.alarm.play", play.getAction());

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // The shadow player needs known media: the default alarm sound gets a 30000 ms duration
        // and no preparation delay so it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the service creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Built with the captured start intent, so the service receives the same action.
        ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, play).create().startCommand(0, 1);
        assertTrue(players.get(0).isPlaying());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            // the stops before this point: the login form's, and the alarm's restart
        }
        // Tapping sends contentIntent, which starts LoginActivity; building it stops PlayService
        // with action com.cancle.sound.
        n.contentIntent.send();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals("com.cancle.sound", stop.getAction());
        assertEquals(PlayService.class.getName(), stop.getComponent().getClassName());
        // Dismissing sends deleteIntent, whose receiver stops PlayService again.
        n.deleteIntent.send();
        AppRun.settle(300);
        stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PlayService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        // Destroying the service leaves its player in END, which means it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** A weekly reminder delivered to AlarmReceiver (manifest) rings again a week after its start. */
    @Test
    public void alarmReceiverRepeatsAWeeklyReminderAWeekLater() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Uri ring = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ring);
        // The default ringtone points at a URI the shadow player knows, 30000 ms long, so the
        // receiver's sound can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The current whole minute in seconds, three days ahead.
        long start = System.currentTimeMillis() / 60000 * 60 + 3 * 86400;
        // Extras travel as strings; f "3" is the weekly code, and the end lies 30 days after the
        // start.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("f", "3").putExtra("pid", "77").putExtra("title", "值日")
                .putExtra("start_time", "" + start).putExtra("end_time", "" + (start + 30 * 86400)));
        AppRun.settle(300);
        Calendar week = Calendar.getInstance();
        week.setTimeInMillis(start * 1000L);
        week.add(Calendar.DATE, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(start * 1000L, alarm.triggerAtTime);
        // The interval is compared with a Calendar week rather than a fixed 7 times 86400000, so a
        // daylight-saving change inside the week still matches.
        assertEquals(week.getTimeInMillis() - start * 1000L, alarm.interval);
    }

    static PendingIntent alarmAt(long seconds) {
        // Throws NoSuchElementException if no alarm is set at that time; when several share it,
        // the first recorded one is returned.
        return alarms().getScheduledAlarms().stream().filter(a -> a.triggerAtTime == seconds * 1000L).findFirst()
                .get().operation;
    }

    /** The registration id reaches Member/editUserInfo; an opened push notification opens the screen its extras name. */
    @Test
    public void registersThePushIdAndOpensNotifications() throws Exception {
        String[] teacher = account("13700120009", "褚老师", 2);
        joinClass(teacher[1], true);
        // The message goes from the teacher's role to class 21; the first entry of messagelist
        // supplies its id as mid.
        AppRun.post("Message/addInfo", new JSONObject().put("uid", teacher[1]).put("catid", 1).put("scale", "21")
                .put("title", "").put("content", "明天春游，请带水壶").toString());
        String mid = AppRun.post("Message/messagelist", new JSONObject().put("uid", teacher[1]).put("gid", 21).put("p", 1)
                .put("num", 10).toString()).getJSONArray("data").getJSONObject(0).getString("id");

        ActivityController<Activity> mc = AppRun.login("13700120009", PW);
        AppRun.settle(2000);
        try {
            // The registration id is set only around this call and reset in finally, so later
            // tests do not see it.
            JPushInterface.setRegistrationID("reg-13700120009");
            ((MainActivity) mc.get()).updateDeviceToken();
            // BackendServer.deviceToken reports what Member/editUserInfo stored for the account.
            assertTrue(AppRun.waitFor(() -> "reg-13700120009".equals(server.BackendServer.deviceToken("13700120009")), 5000));
        } finally {
            JPushInterface.setRegistrationID(null);
        }

        Intent opened = push("{\"type\":\"1\",\"ruid\":\"" + teacher[1] + "\"}");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        mc.newIntent(opened);
        // Delivered to the running main screen, a type 1 push turns the ViewPager to page 1.
        assertTrue(AppRun.waitFor(() -> ((ViewPager) mc.get().findViewById(R.id.viewPager)).getCurrentItem() == 1, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        opened = push("{\"type\":\"2\",\"ruid\":\"" + teacher[1] + "\"}");
        // A type 2 push opens a screen whose type extra is 16.
        assertEquals(16, opened.getIntExtra("type", -1));
        opened = push("{\"type\":\"3\",\"ruid\":\"" + teacher[1] + "\"}");
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra's default is 0 as well, so this passes whether CURRENT_PAGE is 0 or absent.
        assertEquals(0, opened.getIntExtra(MainActivity.CURRENT_PAGE, 0));
        opened = push("{\"mid\":\"" + mid + "\",\"isvote\":\"1\",\"gid\":\"21\"}");
        // A message push with isvote 1 opens type 9; with isvote 0, below, it opens type 2 with
        // the sender's name as title1.
        assertEquals(9, opened.getIntExtra("type", -1));

        opened = push("{\"mid\":\"" + mid + "\",\"isvote\":\"0\",\"gid\":\"21\"}");
        assertEquals(2, opened.getIntExtra("type", -1));
        assertEquals("褚老师", opened.getStringExtra("title1"));
        // Building Pb2Activity from the opened intent shows the message's content.
        Activity detail = Robolectric.buildActivity(Pb2Activity.class, opened).setup().get();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("明天春游，请带水壶"), 5000));
    }

    /** JPush's NOTIFICATION_OPENED broadcast with the extras, through the manifest's receiver; the activity it starts. */
    static Intent push(String extras) throws Exception {
        // The category is muguo.mygrowth, the package of the app's R class, so the receiver
        // declared in the manifest matches; EXTRA_EXTRA carries the JSON.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory("muguo.mygrowth").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        AppRun.settle(300);
        // Null if no activity was started, and the callers use the result directly.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Screens no route opens yet: each activity, started directly, opens. */
    @Test
    public void unroutedScreensOpen() throws Exception {
        account("13700120010", "蒋老师", 2);
        // Logging in first means the four screens open with a session present.
        AppRun.login("13700120010", PW);
        AppRun.settle(1000);
        Context app = RuntimeEnvironment.getApplication();
        Activity gn = Robolectric.buildActivity(GNActivity.class, new Intent(app, GNActivity.class)).setup().get();
        Activity pb3 = Robolectric.buildActivity(Pb3Activity.class, new Intent(app, Pb3Activity.class).putExtra("type", 5)
                .putExtra("title1", "蒋老师").putExtra("title2", "添加本地日程")).setup().get();
        Activity msgs = Robolectric.buildActivity(MsgManagerActivity.class, new Intent(app, MsgManagerActivity.class)
                .putExtra("title1", "蒋老师").putExtra("title2", "短信通知")).setup().get();
        Activity school = Robolectric.buildActivity(Pb2Activity.class, new Intent(app, Pb2Activity.class).putExtra("type", 11)
                .putExtra("title1", "蒋老师").putExtra("title2", "上海明德中学")
                .putExtra("SchoolTabFragment.GROUP", "{\"gid\":\"2\",\"sid\":\"2\",\"gname\":\"上海明德中学\",\"gtype\":\"1\",\"isremind\":\"0\"}"))
                .setup().get();
        AppRun.settle(1500);
        Activity[] opened = {gn, pb3, msgs, school};
        // shows[i] is the text expected on opened[i], paired by index.
        String[] shows = {"找回密码", "添加本地日程", "短信通知", "新回复"};
        for (int i = 0; i < opened.length; i++) {
            // Not finishing shows the screen did not close itself while starting.
            assertFalse(opened[i].isFinishing());
            assertTrue(AppRun.texts(opened[i].getWindow().getDecorView()).contains(shows[i]));
        }
    }
}
