/*
 * Drives the teacher side under Robolectric: the home tab, the sign-in monitor with its lists,
 * details and calendar, and the approvals hub's leave, sign-in, change and score tabs. Each
 * decision is checked afterwards through the server's API. Every screen is built from the intent a
 * click recorded, then laid out at 1080 by 1920 so that lists bind rows which clickRow finds by
 * their text. Some tests first act as the student through static helpers of StudentSignInTest and
 * TeacherInspectionTest, then log the teacher in. Others end by logging the student back in to see
 * the outcome.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.elvavio.android.teacher.activity.TeacherSignInHomeActivity;
import com.elvavio.android.teacher.activity.TeacherSignInListActivity;
import com.elvavio.android.teacher.activity.TeacherSignInStudentDetailActivity;
import com.elvavio.android.teacher.widget.TeacherSelectionListWidget;
import com.ldf.calendar.view.MonthPager;
import com.lantabex.android.xiyou.student.StudentApproveMessageActivity;
import com.lantabex.android.xiyou.student.StudentChangeActivity;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.teacher.ApproveActivity;
import com.lantabex.android.xiyou.teacher.ApproveChangeActivity;
import com.lantabex.android.xiyou.teacher.ApproveFragment;
import com.lantabex.android.xiyou.teacher.ApproveLeaveActivity;
import com.lantabex.android.xiyou.teacher.ApproveScoreActivity;
import com.lantabex.android.xiyou.teacher.ApproveSignInActivity;
import com.lantabex.android.xiyou.teacher.ApproveSignInFragment;
import com.lantabex.android.xiyou.teacher.MapActivity;
import com.lantabex.android.xiyou.teacher.TeacherSearchNextElementActivity;
import com.lantabex.android.xiyou.teacher.TeacherSelectNextActivity;
import com.lantabex.android.xiyou.teacher.TeacherSelectNextElementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The teacher's home, sign-in monitor and approvals (jobs T1-T9), reached from the teacher's start. */
@RunWith(RobolectricTestRunner.class)
public class TeacherApprovalTest extends AppTest {

    /** Logs the teacher in and shows the home tab, laid out as on a screen. */
    private static TeacherMainActivity teacherHome() {
        login("teacher1", "teach1234");
        // The teacher's main screen is built from the intent the login recorded, then laid out.
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class, started(TeacherMainActivity.class)).setup().get();
        layout(main);
        return main;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // The screen is built from the latest intent recorded for it, so its extras reach the new
        // instance, and it is laid out before it is returned.
        T activity = Robolectric.buildActivity(screen, started(screen)).setup().get();
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The looper is idled first so posted work such as adapter updates has run. The decor view
        // is then measured exactly 1080 by 1920.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits for the list's row that shows the text and taps it. */
    private static void clickRow(Activity activity, RecyclerView list, String text) {
        View[] row = new View[1];
        // Every poll lays the activity out again, so rows that arrived since the last poll get
        // attached. Only attached children are searched, so a row off the screen is never found.
        waitUntil(() -> {
            layout(activity);
            // The scan runs from the last child to the first, so the topmost matching row is kept.
            for (int i = list.getChildCount() - 1; i >= 0; i--) {
                if (shows(list.getChildAt(i), text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row[0].performClick();
    }

    /** Scrolls the list to its last row, its footer, as a user would. */
    private static void scrollToEnd(RecyclerView list) {
        // The last adapter position includes any footer the adapter adds, which is where the
        // approval choices sit.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static boolean shows(View view, String text) {
        // The match is a substring match, so a row also matches text that is only part of a longer
        // label.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static boolean toasted(String text) {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return false;
        // The toast's own text must match exactly. The fallback search of the toast's view only
        // needs the text to be contained.
        if (text.equals(ShadowToast.getTextOfLatestToast())) return true;
        return toast.getView() != null && shows(toast.getView(), text);
    }

    private static String serverCall(String path) {
        try {
            // The call goes out with the token of whoever logged in last, so results depend on the
            // test's login order. The IOException becomes an AssertionError so the helper can be
            // used inside lambdas.
            return http("GET", "api/" + path, UserHelper.INSTANCE.getUser().getToken());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The approvals hub from the home tab, showing the given tab's list. */
    private static RecyclerView approvalsTab(Class<? extends Fragment> kind, int type) {
        // Every call logs the teacher in again and opens a new hub.
        click(teacherHome(), R.id.approveBtn);
        ApproveActivity hub = open(ApproveActivity.class);
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            // A type of 0 takes the first fragment of the class whatever its arguments. Any other
            // type must equal the fragment's type argument. Leaves are 1, scores are 2 and changes
            // are 3.
            if (kind.isInstance(f) && (type == 0 || f.getArguments().getInt("type") == type)) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + kind.getSimpleName() + " " + type);
    }

    /** 王小明's leave, opened from the approvals hub's leave tab once it shows the student. */
    private static ApproveLeaveActivity leaveApproval() {
        RecyclerView leaves = approvalsTab(ApproveFragment.class, 1);
        // The list's context is the hub activity, which is needed to lay the hub out while
        // searching.
        clickRow((Activity) leaves.getContext(), leaves, "王小明");
        ApproveLeaveActivity approve = open(ApproveLeaveActivity.class);
        // The leave is ready once the student number 2019001 shows.
        waitUntil(() -> "2019001".equals(text(approve, R.id.idTxt)));
        return approve;
    }

    private static TeacherSignInHomeActivity signInMonitor() {
        click(teacherHome(), R.id.signInBtn);
        TeacherSignInHomeActivity monitor = open(TeacherSignInHomeActivity.class);
        // The monitor counts are read only after the error count view exists.
        waitUntil(() -> {
            layout(monitor);
            return monitor.findViewById(R.id.error) != null;
        });
        return monitor;
    }

    @Test
    public void homeListsTheSchoolsSelectedEssays() {
        TeacherMainActivity main = teacherHome();
        TeacherSelectionListWidget essays = main.findViewById(R.id.selectionListWidget);
        waitUntil(() -> !essays.getAdapter().getData().isEmpty());
        // The school's excellent essays of every kind (87, 81 and 82): 实习第一周 is among them.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < essays.getAdapter().getData().size(); i++) titles.add(essays.getAdapter().getData().get(i).getTitle());
        assertTrue(titles.toString(), titles.contains("实习第一周"));
    }

    @Test
    public void signInMonitorCountsTodaysSignInsOfTheTask() {
        TeacherSignInHomeActivity monitor = signInMonitor();
        // Of the task's two students one (赵同学) signed in away from the place today, one (王小明) not at all.
        assertEquals("1", text(monitor, R.id.error));
        assertEquals("1", text(monitor, R.id.unSign));
        assertEquals("0", text(monitor, R.id.normal));
    }

    @Test
    public void unsignedStudentsOfTodayAreRemindedAllAtOnce() {
        click(signInMonitor(), R.id.unSignBtn);
        TeacherSignInListActivity list = open(TeacherSignInListActivity.class);
        clickRow(list, list.findViewById(R.id.recyclerView), "王小明");
        // The tap must start the student detail screen. Back on the list, the remind button opens
        // a dialog of ways, which is confirmed.
        started(TeacherSignInStudentDetailActivity.class);
        click(list, R.id.remindBtn);
        Dialog ways = ShadowDialog.getLatestDialog();
        // The dialog's OK button is reached through its root view, since click looks the id up
        // from a view.
        click(ways.findViewById(R.id.okBtn).getRootView(), R.id.okBtn);
        waitUntil(() -> toasted("提醒成功!"));
    }

    @Test
    public void abnormalSignInIsShownOnTheMapAndAccepted() {
        click(signInMonitor(), R.id.errorBtn);
        TeacherSignInListActivity list = open(TeacherSignInListActivity.class);
        clickRow(list, list.findViewById(R.id.recyclerView), "赵同学");
        TeacherSignInStudentDetailActivity detail = open(TeacherSignInStudentDetailActivity.class);
        assertEquals("北京市北京市朝阳区建国路8号", text(detail, R.id.addressTxt));
        // A location sign-in has no photo to review.
        assertFalse(detail.findViewById(R.id.handleApproveBtn).isShown());
        // Tapping the address starts the map screen.
        click(detail, R.id.addressContainer);
        open(MapActivity.class);
        click(detail, R.id.handleErrorBtn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).getRootView(), R.id.okBtn);
        waitUntil(detail::isFinishing);
        // Counted again from the server's sign-ins: the abnormal one is now processed and accepted.
        String month = LocalDate.now().toString().substring(0, 7);
        String figures = serverCall("signInfo?taskId=1&index=3&month=" + month);
        // Today's figures must show one unsigned student and one accepted sign-in, with nothing
        // waiting or false.
        assertTrue(figures, figures.contains("\"queryTime\":\"" + LocalDate.now() + "\",\"trueDate\":0,\"falseDate\":0,\"noSignDate\":1,\"waitDate\":0,\"acceptDate\":1"));
    }

    /** Draws the month the monitor's calendar shows, as the screen does, and taps the day's cell. */
    private static void tapDay(TeacherSignInHomeActivity monitor, LocalDate day) {
        MonthPager pager = monitor.findViewById(R.id.calendar_view);
        // The pager holds several month pages, so the one at the current position is picked.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((com.ldf.calendar.view.Calendar) pager.getChildAt(i)).getPagerPosition() == pager.getCurrentPosition()) page = pager.getChildAt(i);
        }
        // The page is drawn once, as a screen would draw it, before it is touched.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // The weeks start on Sunday.
        int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
        // The x position is the middle of the column, using the integer width / 7. The y position
        // is the middle of the row, using the pager's cell height.
        float x = (cell % 7 + 0.5f) * (page.getWidth() / 7), y = (cell / 7 + 0.5f) * pager.getCellHeight();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void photoSignInOfTheDayTappedInTheCalendarIsApproved() throws Exception {
        TeacherSignInHomeActivity monitor = signInMonitor();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // When yesterday falls in the previous month, the calendar is moved back a month. The test
        // lets that month's calls end and lays the screen out again.
        if (yesterday.getMonthValue() != LocalDate.now().getMonthValue()) {
            click(monitor, R.id.last_month);
            callsEnded();
            layout(monitor);
        }
        tapDay(monitor, yesterday);
        // Yesterday 王小明's photo waits for review.
        waitUntil(() -> {
            layout(monitor);
            return "1".equals(text(monitor, R.id.unApprove));
        });
        click(monitor, R.id.unApproveBtn);
        TeacherSignInListActivity list = open(TeacherSignInListActivity.class);
        clickRow(list, list.findViewById(R.id.recyclerView), "王小明");
        TeacherSignInStudentDetailActivity detail = open(TeacherSignInStudentDetailActivity.class);
        assertEquals("拍照待审核", text(detail, R.id.resultTxt));
        // A photo sign-in offers approval, not the abnormal handling.
        assertFalse(detail.findViewById(R.id.handleErrorBtn).isShown());
        click(detail, R.id.handleApproveBtn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.passBtn).getRootView(), R.id.passBtn);
        waitUntil(detail::isFinishing);
        String figures = serverCall("signInfo?taskId=1&index=3&month=" + yesterday.toString().substring(0, 7));
        // After approval both students count as signed in for yesterday, with nothing waiting.
        assertTrue(figures, figures.contains("\"queryTime\":\"" + yesterday + "\",\"trueDate\":2,\"falseDate\":0,\"noSignDate\":0,\"waitDate\":0"));
    }

    @Test
    public void leaveTheStudentHandedInIsApprovedAndShowsAsPassedInTheStudentsLeaveList() throws Exception {
        // The student hands the leave in first, and it is then opened from the leave tab.
        StudentSignInTest.submitLeave("参加面试");
        ApproveLeaveActivity approve = leaveApproval();
        ((RadioButton) approve.findViewById(R.id.pass)).setChecked(true);
        click(approve, R.id.confirmBtn);
        waitUntil(approve::isFinishing);

        // The student, who passed the guide when handing the leave in, comes back to the main screen.
        login("student1", "pass1234");
        StudentMainActivity student = open(StudentMainActivity.class);
        // The Me tab.
        ((android.widget.TabHost) student.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        layout(student);
        click(student, R.id.leave_container);
        StudentMyLeaveListActivity myLeaves = open(StudentMyLeaveListActivity.class);
        RecyclerView list = myLeaves.findViewById(R.id.recyclerView);
        // Until the first page comes, the list's only row is the loading view: wait for a leave's row.
        waitUntil(() -> {
            layout(myLeaves);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.status) != null;
        });
        // The newest leave, the one just handed in, now shows as passed.
        assertEquals("已通过", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void leaveIsPassedOnToTheNextApproverFoundBySearch() {
        ApproveLeaveActivity approve = leaveApproval();
        // The next approver's row shows once the choice is made.
        click(approve, R.id.passAndNext);
        layout(approve);
        click(approve, R.id.changeNextBtn);
        TeacherSelectNextActivity tree = open(TeacherSelectNextActivity.class);
        waitUntil(() -> "北京实习职业学院".equals(text(tree, R.id.rootNameTxt)));
        click(tree, R.id.searchTxt);
        TeacherSearchNextElementActivity search = open(TeacherSearchNextElementActivity.class);
        EditText keyword = search.findViewById(R.id.searchBtn);
        // The keyword is typed and the search action is fired, as the keyboard's search key would.
        keyword.setText("钱");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        clickRow(search, search.findViewById(R.id.recyclerView), "钱老师");
        click(search, R.id.confirmBtn);
        waitUntil(() -> "钱老师".equals(text(approve, R.id.nextNameTxt)));
        click(approve, R.id.confirmBtn);
        waitUntil(approve::isFinishing);
        String detail = serverCall("approveDetail?applyId=5000");
        // The leave stays pending with status 0, now waiting for the chosen next approver.
        assertTrue(detail, detail.contains("\"auditStatus\":0") && detail.contains("\"nextAuditUserName\":\"钱老师\""));
        // It left the first teacher's list.
        assertTrue(serverCall("listApprove?applyType=1&pageNo=1&pageSize=48&index=3"), !serverCall("listApprove?applyType=1&pageNo=1&pageSize=48&index=3").contains("\"applyId\":5000"));
    }

    @Test
    public void leaveIsPassedOnToTheNextApproverPickedInTheirDepartment() {
        ApproveLeaveActivity approve = leaveApproval();
        ((RadioButton) approve.findViewById(R.id.passAndNext)).setChecked(true);
        click(approve, R.id.changeNextBtn);
        TeacherSelectNextActivity tree = open(TeacherSelectNextActivity.class);
        waitUntil(() -> "北京实习职业学院".equals(text(tree, R.id.rootNameTxt)));
        View department = tree.findViewById(R.id.elementsContainer);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((android.view.ViewGroup) department).getChildAt(0).performClick();
        TeacherSelectNextElementActivity people = open(TeacherSelectNextElementActivity.class);
        assertEquals("信息工程系", text(people, R.id.headerTxt));
        clickRow(people, people.findViewById(R.id.recyclerView), "钱老师");
        // The chosen person's name shows before the choice is confirmed.
        waitUntil(() -> "钱老师".equals(text(people, R.id.nameTxt)));
        click(people, R.id.confirmBtn);
        waitUntil(() -> "钱老师".equals(text(approve, R.id.nextNameTxt)));
    }

    @Test
    public void signInLocationExceptionIsSeenOnTheMapAndApproved() {
        RecyclerView signIns = approvalsTab(ApproveSignInFragment.class, 0);
        clickRow((Activity) signIns.getContext(), signIns, "王小明");
        ApproveSignInActivity approve = open(ApproveSignInActivity.class);
        // The sign-in shows its location. Tapping the place opens the map.
        assertEquals("建国路8号", text(approve, R.id.location));
        click(approve, R.id.place_container);
        open(MapActivity.class);
        ((RadioButton) approve.findViewById(R.id.pass)).setChecked(true);
        click(approve, R.id.action_bar_text_btn);
        waitUntil(approve::isFinishing);
        // Sign-in 9001 is no longer among those waiting for approval.
        assertTrue(!serverCall("listSignInApproval?status=0&pageNo=1&pageSize=48").contains("9001"));
    }

    @Test
    public void internshipChangeIsApproved() {
        RecyclerView changes = approvalsTab(ApproveFragment.class, 3);
        clickRow((Activity) changes.getContext(), changes, "王小明");
        // The number of listed changes is kept, so the test can check that the approved one leaves
        // the list.
        int listed = ((BaseQuickAdapter<?, ?>) changes.getAdapter()).getData().size();
        // On a device the screen gets its own copy of the request, read back from a Parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        started(ApproveChangeActivity.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ApproveChangeActivity approve = Robolectric.buildActivity(ApproveChangeActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        layout(approve);
        waitUntil(() -> "2019001".equals(text(approve, R.id.sid)));
        // The choices stand in the list's footer, below the change's rows.
        scrollToEnd(approve.findViewById(R.id.recyclerView));
        click(approve, R.id.pass);
        click(approve, R.id.action_bar_text_btn);
        waitUntil(approve::isFinishing);
        // The approved request leaves the list.
        assertEquals(listed - 1, ((BaseQuickAdapter<?, ?>) changes.getAdapter()).getData().size());
        // Request 7001 is stored as approved, with status 1.
        assertTrue(serverCall("approveDetail?applyId=7001").contains("\"auditStatus\":1"));
    }

    @Test
    public void changeOfTheWayTheStudentAsksForIsApprovedAndNoticedByTheStudent() {
        // The student asks, from task 5's change button, to practise 集中实习 instead of 分散实习.
        grantPermissions();
        // The student opens task 5's detail and taps its change button, then picks the other way
        // of practice and saves.
        StudentSignInTest.taskDetail(StudentSignInTest.TASK_5_ROW, R.id.change);
        StudentChangeActivity change = Robolectric.buildActivity(StudentChangeActivity.class, started(StudentChangeActivity.class)).setup().get();
        waitUntil(() -> "分散实习".equals(text(change, R.id.way)));
        click(change, R.id.way);
        TeacherInspectionTest.pickOption(change, "集中实习");
        click(change, R.id.save_btn);
        waitUntil(change::isFinishing);

        // The teacher sees it, the newest change, with the way before and after, and passes it.
        RecyclerView changes = approvalsTab(ApproveFragment.class, 3);
        clickRow((Activity) changes.getContext(), changes, "王小明");
        ApproveChangeActivity approve = open(ApproveChangeActivity.class);
        // The change is ready once the task's name shows. Its rows show the way before and after
        // the change.
        waitUntil(() -> "2026岗位实习(拍照签到)".equals(text(approve, R.id.taskname)));
        RecyclerView rows = approve.findViewById(R.id.recyclerView);
        layout(approve);
        assertTrue(shows(rows, "变更前实习方式") && shows(rows, "分散实习") && shows(rows, "变更后实习方式") && shows(rows, "集中实习"));
        scrollToEnd(rows);
        click(approve, R.id.pass);
        click(approve, R.id.action_bar_text_btn);
        waitUntil(approve::isFinishing);

        // The student finds the decision among the approval notices of the Message tab.
        login("student1", "pass1234");
        StudentMainActivity student = open(StudentMainActivity.class);
        ((android.widget.TabHost) student.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        layout(student);
        click(student, R.id.approveMessageBtn);
        StudentApproveMessageActivity notices = open(StudentApproveMessageActivity.class);
        // The notice's row is waited for and tapped. Finding it is the check.
        clickRow(notices, notices.findViewById(R.id.recyclerView), "实习变更已通过");
    }

    @Test
    public void companyScoreRefusalNeedsItsReason() {
        // Tab type 2 lists company score approvals.
        RecyclerView scores = approvalsTab(ApproveFragment.class, 2);
        clickRow((Activity) scores.getContext(), scores, "王小明");
        ApproveScoreActivity approve = open(ApproveScoreActivity.class);
        waitUntil(() -> "2019001".equals(text(approve, R.id.no)));
        // The reason's field shows only for a refusal.
        ((RadioButton) approve.findViewById(R.id.pass)).setChecked(true);
        // The reason field stays hidden while pass is chosen and shows when refusal is chosen.
        assertFalse(approve.findViewById(R.id.reason).isShown());
        ((RadioButton) approve.findViewById(R.id.nopass)).setChecked(true);
        assertTrue(approve.findViewById(R.id.reason).isShown());
        // A refusal without a reason only toasts. The server keeps the request pending with status
        // 0.
        click(approve, R.id.action_bar_text_btn);
        waitUntil(() -> toasted("请输入原因!"));
        assertTrue(serverCall("approveDetail?applyId=6001").contains("\"auditStatus\":0"));

        ((TextView) approve.findViewById(R.id.reason)).setText("评分与实习表现不符");
        click(approve, R.id.action_bar_text_btn);
        waitUntil(approve::isFinishing);
        String detail = serverCall("approveDetail?applyId=6001");
        assertTrue(detail, detail.contains("\"auditStatus\":3") && detail.contains("评分与实习表现不符"));
    }
}
