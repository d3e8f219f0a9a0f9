/*
 * Robolectric tests that drive the student screens of the app, from the main screen's tabs through
 * sign-in, leave, internship change, sign-in history, address and inspection screens, and then
 * check the outcome through http calls made with the logged-in user's token. Each flow builds the
 * screen that the previous tap started, using the intent that started() answers, and waits for
 * asynchronous answers with waitUntil. Tests that change the device's place do so through System
 * properties, and leavePlace clears them after every test. Some helpers are package-visible so
 * that other tests can reuse the same flows (sign-in, leave, inspection check-in).
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.student.activity.StudentAddAddressActivity;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentTaskDetailActivity;
import com.jalsatix.android.FragmentTabHost;
import com.lantabex.android.xiyou.student.StudentAddressListActivity;
import com.lantabex.android.xiyou.student.StudentChangeActivity;
import com.lantabex.android.xiyou.student.StudentCheckSignInActivity;
import com.lantabex.android.xiyou.student.StudentEditInfoActivity;
import com.lantabex.android.xiyou.student.StudentEditLeaveActivity;
import com.lantabex.android.xiyou.student.StudentLeaveDetailActivity;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.student.StudentSelectTimeActivity;
import com.lantabex.android.xiyou.student.StudentSignInActivity;
import com.lantabex.android.xiyou.student.StudentSignInDetailActivity;
import com.lantabex.android.xiyou.student.StudentSignInListActivity;
import com.lantabex.android.xiyou.student.StudentTaskMessageActivity;
import com.lantabex.android.xiyou.student.TaskMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Sign-in, leave, internship change, sign-in history, addresses and the inspection check-in. */
@RunWith(RobolectricTestRunner.class)
public class StudentSignInTest extends AppTest {
    /** Task list rows, newest start first: task 2, task 1 (location sign-in), task 5 (photo sign-in, change). */
    private static final int TASK_1_ROW = 1;
    /**
     * Position in the adapter's data, not counting header rows; row() adds the header count.
     */
    static final int TASK_5_ROW = 2;

    /**
     * Runs after every test, so a place set by atSignPoint or a place list set by the address test
     * never reaches the next test, which then starts from the default place.
     */
    @After
    public void leavePlace() {
        System.clearProperty("xiyou.location.lat");
        System.clearProperty("xiyou.location.lng");
        System.clearProperty("xiyou.location.address");
        System.clearProperty("xiyou.location.pois");
    }

    /** The device stands at the task's sign point (中关村实训基地). */
    private static void atSignPoint() {
        // Coordinates and an address string the sign-in screen shows; the location test waits for
        // the street part of this address.
        System.setProperty("xiyou.location.lat", "39.9836");
        System.setProperty("xiyou.location.lng", "116.3160");
        System.setProperty("xiyou.location.address", "北京市,北京市,海淀区,中关村大街");
    }

    private static StudentMainActivity mainScreen() {
        // Order matters: permissions and login come first, and the guide must have been started
        // before its skip button can lead to the main screen.
        grantPermissions();
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        StudentGuideActivity guide = Robolectric.buildActivity(StudentGuideActivity.class).setup().get();
        click(guide, R.id.skipBtn);
        // Builds the main screen from the exact intent the skip started, so any extras it carries
        // reach the activity.
        return Robolectric.buildActivity(StudentMainActivity.class, started(StudentMainActivity.class)).setup().get();
    }

    /** Taps the main screen's tab (2 task, 3 message, 4 me) and answers the page shown. */
    private static View tab(StudentMainActivity main, int index) {
        FragmentTabHost host = main.findViewById(R.id.tabhost);
        // Idling the main looper lets the tab's fragment be committed before the container is
        // read.
        host.getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.fragment_container);
    }

    private static View row(RecyclerView list, int position) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Waits until the adapter holds the row, since data arrives asynchronously.
        waitUntil(() -> adapter.getData().size() > position);
        // Measuring with zero specs (unspecified) and laying out 100000 pixels tall makes the list
        // bind a view holder for every row, so even far rows are found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        // Header rows shift adapter positions: with one header, data row 2 is adapter position 3.
        return list.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount()).itemView;
    }

    /** From the Task tab, taps a button of a task's row and opens the task detail it starts. */
    static StudentTaskDetailActivity taskDetail(int position, int button) {
        // Tab index 2 is the Task tab; each call logs in again through mainScreen.
        View page = tab(mainScreen(), 2);
        click(row(page.findViewById(R.id.recyclerView), position), button);
        return Robolectric.buildActivity(StudentTaskDetailActivity.class, started(StudentTaskDetailActivity.class)).setup().get();
    }

    /** From the Me tab, taps an entry and answers the intent it starts. */
    private static Intent meEntry(StudentMainActivity main, int entry, Class<?> screen) {
        click(tab(main, 4), entry);
        return started(screen);
    }

    /** Opens the time picker of the view, turns its year wheel by years and confirms. */
    private static void pickTime(Activity activity, View field, int years) throws Exception {
        // Clicks through the root view because the field may sit inside a list row rather than
        // directly in the activity's layout.
        click(field.getRootView(), field.getId());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content frame, expecting the picker to have been added on
        // top of the layout.
        ViewGroup picker = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        List<View> views = new ArrayList<>();
        collect(picker, views);
        for (View v : views) {
            // Only the first NumberPicker in depth-first order is turned, taken to be the year
            // wheel; with years 0 nothing turns and the current time is just confirmed.
            if (v instanceof NumberPicker && years != 0) {
                // setValueInternal is called with notifyChange true so the picker's change
                // listener fires, which a plain setValue would not do.
                java.lang.reflect.Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                turn.setAccessible(true);
                turn.invoke(v, ((NumberPicker) v).getValue() + years, true);
                break;
            }
        }
        // Taps every TextView whose text equals the confirm label, then idles so the picker's
        // callback updates the field.
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order: a parent comes before its children, so the first match found is the
     * outermost one.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String token() {
        return UserHelper.INSTANCE.getUser().getToken();
    }

    /** The text of the toast ToastUtils showed last (it draws its own toast view). */
    private static String toast() throws Exception {
        // Idles first so a toast posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads ToastUtils' private static weak reference to the last toast, then that toast's own
        // view, because the toast draws its text in a custom view.
        java.lang.reflect.Field last = com.blankj.utilcode.util.ToastUtils.class.getDeclaredField("sWeakToast");
        last.setAccessible(true);
        Object toast = ((java.lang.ref.WeakReference<?>) last.get(null)).get();
        java.lang.reflect.Field view = Class.forName("com.blankj.utilcode.util.ToastUtils$AbsToast").getDeclaredField("mToastView");
        view.setAccessible(true);
        List<View> views = new ArrayList<>();
        collect((View) view.get(toast), views);
        // Returns the first TextView's text in depth-first order, or null when the toast view has
        // none.
        for (View v : views) if (v instanceof TextView) return ((TextView) v).getText().toString();
        return null;
    }

    /** The intent as another screen receives it on a device: its extras copied through a Parcel. */
    private static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The position must be reset to 0 before reading, or createFromParcel would start reading
        // at the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void signsInByLocationAtTheSignPointAndBindsTheDevice() throws Exception {
        atSignPoint();
        // Task 1 is the location sign-in task.
        taskDetail(TASK_1_ROW, R.id.sign_in);
        StudentSignInActivity screen = Robolectric.buildActivity(StudentSignInActivity.class, started(StudentSignInActivity.class)).setup().get();
        // Signing in before the address arrives would send no place.
        waitUntil(() -> text(screen, R.id.location_address).contains("中关村大街"));
        click(screen, R.id.sign_in);
        // The screen finishes only after the sign-in has been accepted.
        waitUntil(screen::isFinishing);

        // Stored with its place and kept normal (1): it lies at the task's sign point.
        String today = http("POST", "api/getSignWay?taskDetailId=1", token());
        assertTrue(today, today.contains("\"status\":1") && today.contains("中关村大街") && today.contains("\"signTime\""));
        // The first sign-in bound the device: another device is refused.
        String other = http("POST", "api/signIn?taskDetailId=5&uuid=another-device&signType=2&photoId=1", token());
        // Task 5 with a different uuid is refused, so the binding holds for the user across tasks,
        // not only for task 1.
        assertTrue(other, other.contains("已绑定其他设备"));
    }

    @Test
    public void signInAwayFromTheSignPointsWaitsForTheTeacher() throws Exception {
        taskDetail(TASK_1_ROW, R.id.sign_in); // the device stays at its default place, far from the sign point
        StudentSignInActivity screen = Robolectric.buildActivity(StudentSignInActivity.class, started(StudentSignInActivity.class)).setup().get();
        waitUntil(() -> text(screen, R.id.location_address).contains("民族路"));
        click(screen, R.id.sign_in);
        // The force-sign-in dialog appears only because the default place lies away from the sign
        // points.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.n_force_sign_in) != null);
        // Clicks through the dialog's root view because the button lives in the dialog window, not
        // the activity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.n_force_sign_in).getRootView(), R.id.n_force_sign_in);
        waitUntil(screen::isFinishing);

        String today = http("POST", "api/getSignWay?taskDetailId=1", token());
        // Status 0 here is the waiting state, compared with status 1 at the sign point.
        assertTrue(today, today.contains("\"status\":0") && today.contains("民族路"));
    }

    /** The name field of the away-from-the-sign-points dialog comes with 保存为新地址. */
    @Test
    public void signInAwayFromTheSignPointsSavesTheNamedPlace() throws Exception {
        taskDetail(TASK_1_ROW, R.id.sign_in);
        StudentSignInActivity screen = Robolectric.buildActivity(StudentSignInActivity.class, started(StudentSignInActivity.class)).setup().get();
        waitUntil(() -> text(screen, R.id.location_address).contains("民族路"));
        click(screen, R.id.sign_in);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.n_save) != null);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.n_save).getRootView();
        // The name field starts hidden; the first tap on n_save only reveals it, and the second
        // tap saves.
        assertFalse(dialog.findViewById(R.id.n_address_name).isShown());
        click(dialog, R.id.n_save);
        assertTrue(dialog.findViewById(R.id.n_address_name).isShown());
        type(dialog, R.id.n_address_name, "实习单位宿舍");
        click(dialog, R.id.n_save);
        waitUntil(screen::isFinishing);
        // The saved place appears in task 1's address list under the typed name.
        assertTrue(http("POST", "api/listAddress?taskDetailId=1", token()).contains("实习单位宿舍"));
    }

    @Test
    public void photoSignInWithoutItsPhotoIsNotSent() throws Exception {
        taskDetail(TASK_5_ROW, R.id.sign_in);
        StudentSignInActivity screen = Robolectric.buildActivity(StudentSignInActivity.class, started(StudentSignInActivity.class)).setup().get();
        // Waiting for the task name confirms task 5's detail has loaded before the tap, so the
        // check is the photo rule and not missing data.
        waitUntil(() -> text(screen, R.id.name).equals("2026岗位实习(拍照签到)"));
        click(screen, R.id.sign_in);
        // The toast is read immediately after the tap, since the refusal happens on the screen
        // without a server call.
        assertEquals("请拍摄照片后再签到", toast());
        assertFalse(screen.isFinishing());
        // No signTime means nothing was stored for task 5.
        assertFalse(http("POST", "api/getSignWay?taskDetailId=5", token()).contains("signTime"));
    }

    @Test
    public void submitsALeaveForTheTasksOfItsTime() throws Exception {
        submitLeave("家中有事");
        // pageSize 1 returns only the newest leave, which must be the one just sent.
        String leaves = http("POST", "api/listLeave?pageNo=1&pageSize=1", token());
        assertTrue(leaves, leaves.contains("家中有事") && leaves.contains("\"auditStatus\":0"));
    }

    /** As student1: a leave from now for a year, asked from task 1's detail, with the reason given. */
    static void submitLeave(String reason) throws Exception {
        taskDetail(TASK_1_ROW, R.id.leave);
        Intent start = started(StudentEditLeaveActivity.class);
        StudentEditLeaveActivity screen = Robolectric.buildActivity(StudentEditLeaveActivity.class, start).setup().get();
        // The default type's arrival shows the screen's data has loaded before times are picked.
        waitUntil(() -> text(screen, R.id.type).equals("事假"));
        pickTime(screen, screen.findViewById(R.id.startTime), 0);
        // Start stays at the picker's current time; finish is turned one year later, so the range
        // covers the task named next.
        pickTime(screen, screen.findViewById(R.id.finishTime), 1);
        // The task list is filled from the chosen range only after both times are set.
        waitUntil(() -> text(screen, R.id.tasks).contains("2026级软件技术顶岗实习"));
        click(screen, R.id.reason);
        // The reason comes back as the result of the info-editing screen under KEY_INFO, as a
        // device would deliver it.
        shadowOf(screen).receiveResult(started(StudentEditInfoActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("KEY_INFO", reason));
        click(screen, R.id.leave_btn);
        waitUntil(screen::isFinishing);
    }

    @Test
    public void leaveEndingNotAfterItsStartIsRefused() throws Exception {
        taskDetail(TASK_1_ROW, R.id.leave);
        StudentEditLeaveActivity screen = Robolectric.buildActivity(StudentEditLeaveActivity.class, started(StudentEditLeaveActivity.class)).setup().get();
        waitUntil(() -> text(screen, R.id.type).equals("事假"));
        pickTime(screen, screen.findViewById(R.id.startTime), 0);
        // Finish is turned a year before the start, so the screen rejects it.
        pickTime(screen, screen.findViewById(R.id.finishTime), -1);
        assertEquals("结束时间不能早于或等于起始时间!", toast());
        // The rejected finish time is cleared, which makes the later submit fail with the second
        // toast.
        assertEquals("", text(screen, R.id.finishTime));
        click(screen, R.id.leave_btn);
        assertEquals("请输入正确的起止时间", toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void leaveSentBackIsEditedAndSentAgain() throws Exception {
        StudentMyLeaveListActivity list = Robolectric.buildActivity(StudentMyLeaveListActivity.class,
                meEntry(mainScreen(), R.id.leave_container, StudentMyLeaveListActivity.class)).setup().get();
        // Data row 2 of the leave list is leave 5002.
        row(list.findViewById(R.id.recyclerView), 2).performClick(); // leave 5002, sent back
        StudentLeaveDetailActivity detail = Robolectric.buildActivity(StudentLeaveDetailActivity.class,
                started(StudentLeaveDetailActivity.class)).setup().get();
        // The edit button shows before the detail comes; it answers taps once the detail is bound.
        waitUntil(() -> detail.findViewById(R.id.edit).hasOnClickListeners());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.edit).getVisibility());
        click(detail, R.id.edit);
        StudentEditLeaveActivity edit = Robolectric.buildActivity(StudentEditLeaveActivity.class,
                started(StudentEditLeaveActivity.class)).setup().get();
        waitUntil(() -> text(edit, R.id.type).equals("事假"));
        // The tasks of the leave's own (past) range come first; their answer clears its finish time.
        waitUntil(() -> ((TextView) edit.findViewById(R.id.tasks)).getHint() != null);
        // Start a year ahead and finish two years ahead, so the new range ends after its start and
        // differs from the leave's past range.
        pickTime(edit, edit.findViewById(R.id.startTime), 1);
        pickTime(edit, edit.findViewById(R.id.finishTime), 2);
        // Sending before the new range's tasks arrive would send an empty task list.
        waitUntil(() -> !text(edit, R.id.tasks).isEmpty());
        click(edit, R.id.leave_btn);
        waitUntil(edit::isFinishing);

        String again = http("POST", "api/approveDetail?applyId=5002", token());
        // Resending returns the leave to audit status 0 with the next auditor named again.
        assertTrue(again, again.contains("\"auditStatus\":0") && again.contains("\"nextAuditUserName\":\"张老师\""));
    }

    @Test
    public void appliesForAChangeOfTheInternshipTime() throws Exception {
        taskDetail(TASK_5_ROW, R.id.change);
        Intent start = started(StudentChangeActivity.class);
        StudentChangeActivity change = Robolectric.buildActivity(StudentChangeActivity.class, start).setup().get();
        // The way field is filled only after the change screen's data has arrived.
        waitUntil(() -> text(change, R.id.way).equals("分散实习"));
        click(change, R.id.time_container);
        Intent pick = started(StudentSelectTimeActivity.class);
        // The picker screen is built from a parceled copy so it reads its extras the way a device
        // delivers them.
        StudentSelectTimeActivity times = Robolectric.buildActivity(StudentSelectTimeActivity.class, parceled(pick)).setup().get();
        View range = row(times.findViewById(R.id.recyclerView), 0);
        // Turning the end year by one gives the end time checked on the next line.
        pickTime(times, range.findViewById(R.id.end_time_container), 1);
        assertEquals("2028-08-31 00:00:00", ((TextView) range.findViewById(R.id.end_time_tv)).getText().toString());
        // The action bar button sets the result intent that is then passed back to the change
        // screen.
        click(times, R.id.action_bar_text_btn);
        // The result is parceled too, so the change screen reads the ranges from copies and not
        // from the picker's own objects.
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, parceled(shadowOf(times).getResultIntent()));
        click(change, R.id.save_btn);
        waitUntil(change::isFinishing);

        // The change waits for the teacher: a second one is refused until then.
        String second = http("POST", "api/taskChange?taskDetailId=5&contactName=x", token());
        assertTrue(second, second.contains("已有待审批的变更申请"));
    }

    @Test
    public void signInHistoryShowsTheMonthAndTodaysDetail() throws Exception {
        atSignPoint();
        StudentMainActivity main = mainScreen();
        // Signs in straight through the server at the sign point's coordinates, so today has a
        // normal record before the history opens.
        assertTrue(http("POST", "api/signIn?taskDetailId=1&uuid=d1&lat=39.9836&lng=116.316&street=S", token()).contains("\"code\":200"));
        StudentSignInListActivity list = Robolectric.buildActivity(StudentSignInListActivity.class,
                meEntry(main, R.id.sign_in_container, StudentSignInListActivity.class)).setup().get();
        // The first task's month has come (else its answer could land after task 1's).
        waitUntil(() -> text(list, R.id.task).equals("2027春季跟岗实习") && list.getMarks() != null);
        click(list, R.id.task);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Row 1 of the task popup is task 1; row 0 is the task shown first.
        row(popup.getContentView().findViewById(R.id.recyclerView), 1).performClick(); // task 1
        Calendar now = Calendar.getInstance();
        // The key has no zero padding: the 7th of March 2026 gives "2026-3-7", matching the marks
        // map.
        String key = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        // Mark "1" for today shows the month of task 1 with today's sign-in has arrived.
        waitUntil(() -> list.getMarks() != null && "1".equals(list.getMarks().get(key)));

        // Taps today's cell of the month (weeks start on Monday).
        ViewGroup pager = list.findViewById(R.id.calendar_view);
        View month = pager.getChildAt(0);
        // The month page that is shown and sits at x 0 is the current month in the pager.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).isShown() && pager.getChildAt(i).getX() == 0) month = pager.getChildAt(i);
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Shifts the first weekday so Monday is column 0: Calendar's Sunday 1 gives 6, Monday 2
        // gives 0, Wednesday 4 gives 2.
        int lead = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Example: a month starting on Wednesday (lead 2) and today the 15th give cell 16, so
        // column 2 and row 2.
        int cell = lead + now.get(Calendar.DAY_OF_MONTH) - 1;
        // Centre of the cell's column: for column 2 the x is 2.5 sevenths of the width.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7;
        // The month is taken as six rows high, so row 2's centre is 2.5 sixths of the height.
        float y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap the month view handles as a
        // click on that day.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        StudentSignInDetailActivity detail = Robolectric.buildActivity(StudentSignInDetailActivity.class,
                started(StudentSignInDetailActivity.class)).setup().get();
        // The detail's status text for today's sign-in matches the normal state.
        waitUntil(() -> text(detail, R.id.status).equals("正常"));
        assertEquals("2026级软件技术顶岗实习", text(detail, R.id.task_name));
    }

    @Test
    public void addsAnInternshipAddressPickedOnTheMap() throws Exception {
        StudentAddressListActivity list = Robolectric.buildActivity(StudentAddressListActivity.class,
                meEntry(mainScreen(), R.id.address_container, StudentAddressListActivity.class)).setup().get();
        click(list, R.id.action_bar_text_btn);
        Intent add = started(StudentAddAddressActivity.class);
        StudentAddAddressActivity screen = Robolectric.buildActivity(StudentAddAddressActivity.class, add).setup().get();
        // The address detail and the task name must both have arrived before searching, or the
        // pick could be overwritten by their answers.
        waitUntil(() -> screen.getAddressDetail() != null && text(screen, R.id.task).equals("2027春季跟岗实习"));
        // The place search answers its first page, and the place picked there is the address.
        System.setProperty("xiyou.location.pois", "望京SOHO|北京市朝阳区望京街10号|39.9965|116.4803");
        type(screen, R.id.keyword, "望京");
        click(screen, R.id.search_btn);
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
        RecyclerView places = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        // Picking the first result fills the address, which the next wait checks.
        row(places, 0).performClick();
        waitUntil(() -> text(screen, R.id.location_address).contains("望京街10号"));
        type(screen, R.id.name, "宿舍");
        click(screen, R.id.action_bar_text_btn);
        waitUntil(screen::isFinishing);
        // Delivering the add screen's result with no data lets the list reload its addresses.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        View first = row(rows, 0);
        assertEquals("宿舍", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // A newly added address waits for review, so its status shows the pending text.
        assertEquals("待审核", ((TextView) first.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void answersAnInspectionFromItsTaskNotice() throws Exception {
        // The notices come from listMessage (the Message tab's routes): the seed's notice of inspection 7101.
        checkInFromTaskNotice("check:7101");
        String mine = http("POST", "api/findMyCheck?inspectionId=7101", token());
        // The check-in is stored with its sign time and the device's uuid.
        assertTrue(mine, mine.contains("\"signTime\"") && mine.contains("\"uuid\""));
    }

    /** As student1: from the Me tab's task notices, the inspection's notice, and the check-in there. */
    static void checkInFromTaskNotice(String contentType) {
        // Tab 3 is the Message tab, where the task-notice button lives.
        click(tab(mainScreen(), 3), R.id.taskMessageBtn);
        StudentTaskMessageActivity notices = Robolectric.buildActivity(StudentTaskMessageActivity.class,
                started(StudentTaskMessageActivity.class)).setup().get();
        RecyclerView rows = notices.findViewById(R.id.recyclerView);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<TaskMessage, ?> adapter = (BaseQuickAdapter<TaskMessage, ?>) rows.getAdapter();
        // A one-element array so the lambda can write the index it finds.
        int[] notice = {-1};
        waitUntil(() -> {
            // The loop does not stop at a match, so with duplicates the last matching notice is
            // used.
            for (int i = 0; i < adapter.getData().size(); i++) if (contentType.equals(adapter.getData().get(i).getContentType())) notice[0] = i;
            return notice[0] >= 0;
        });
        row(rows, notice[0]).performClick();
        StudentCheckSignInActivity screen = Robolectric.buildActivity(StudentCheckSignInActivity.class,
                started(StudentCheckSignInActivity.class)).setup().get();
        // The check-in waits for the default place's address before signing in, as the location
        // sign-in does.
        waitUntil(() -> text(screen, R.id.location_address).contains("民族路"));
        click(screen, R.id.sign_in);
        waitUntil(screen::isFinishing);
    }
}
