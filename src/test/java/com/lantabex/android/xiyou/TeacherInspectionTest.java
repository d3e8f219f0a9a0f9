/*
 * Drives the teacher's inspection flows under Robolectric. Each test logs in, taps the home
 * screen's inspection entry, and then builds each next screen by hand from the intent the app just
 * started. Lists are polled until their BaseQuickAdapter holds an expected number of data rows,
 * then laid out so their view holders exist before rows are read or clicked. Pickers are found as
 * the content frame's newest child and are driven by firing the wheel's change listener before
 * clicking the confirm text. Some tests call the server's routes directly, either to create data
 * or to check what the app stored.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.lantabex.android.xiyou.teacher.AddInspectionActivity;
import com.lantabex.android.xiyou.teacher.InspectActivity;
import com.lantabex.android.xiyou.teacher.InspectionDetailActivity;
import com.lantabex.android.xiyou.teacher.InspectionResultActivity;
import com.lantabex.android.xiyou.teacher.InspectionResultApproveActivity;
import com.lantabex.android.xiyou.teacher.SelectStudentActivity;
import com.lantabex.android.xiyou.teacher.StudentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The teacher's inspections, from the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherInspectionTest extends AppTest {

    /** Logs the teacher in and opens the main screen (its home tab shows first). */
    static TeacherMainActivity teacherMain() {
        // The main activity is built only after logging in, with the intent from started(...), so
        // it opens as the app launched it for this teacher.
        login("teacher1", "teach1234");
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class, started(TeacherMainActivity.class)).setup().get();
        // setup() alone does not ensure the home tab's views exist yet; waiting for the inspection
        // button lets callers click it without finding null.
        waitUntil(() -> main.findViewById(R.id.inspectBtn) != null);
        return main;
    }

    /** Builds the screen the app has just started, with the intent it was started with. */
    static <T extends Activity> T open(Class<T> screen) {
        // Robolectric does not start the next activity itself, so the intent the previous screen
        // launched is passed in and any extras it carries reach the new screen.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** From the home screen's inspection entry to the inspection list, once it has loaded n rows. */
    private static RecyclerView inspections(int n) {
        // Each call logs in again and builds a fresh main screen before opening the list, so
        // earlier screens from the same test are not reused.
        click(teacherMain(), R.id.inspectBtn);
        RecyclerView list = open(InspectActivity.class).findViewById(R.id.recyclerView);
        // Waits on the data size rather than the child count, because the adapter's item count
        // also includes loading, empty and more-rows views. rows returns -1 when there is no
        // adapter yet, so that case never matches n.
        waitUntil(() -> rows(list) == n);
        return list;
    }

    /** The rows loaded into the list (its adapter also shows loading, empty and more-rows views). */
    static int rows(RecyclerView list) {
        // The cast assumes the list's adapter is a BaseQuickAdapter; any other adapter type would
        // throw ClassCastException here.
        return list.getAdapter() == null ? -1 : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The row at the position, laid out. */
    static View row(RecyclerView list, int position) {
        // Measuring with zero specs and then laying out into a 480 by 4000 box gives the list the
        // height it needs to bind its first rows. A position that does not fit has no view holder,
        // so the call below returns null and the access throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        // The id must name a TextView or one of its subclasses. A missing id gives a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Turns the open picker's wheel to the index (-1: leaves it) and confirms. */
    static void pick(Activity activity, int index) {
        // The open picker is taken to be the content frame's last child, the view most recently
        // added over the screen.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View picker = content.getChildAt(content.getChildCount() - 1);
        NumberPicker wheel = find(picker, NumberPicker.class, null);
        // Fires the wheel's change listener directly, from its current value to the index, instead
        // of scrolling it. For example, pick(add, 30) reports a change to 30.
        if (index >= 0) shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), index);
        // Confirms by clicking the TextView in the picker whose text is exactly 确定.
        find(picker, TextView.class, "确定").performClick();
    }

    /** Waits for a picker whose wheel offers the option by its text, and confirms it on that option. */
    static void pickOption(Activity activity, String option) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A one-element array lets the lambda write the index back, since captured locals must be
        // effectively final.
        int[] index = {-1};
        waitUntil(() -> {
            NumberPicker wheel = find(content.getChildAt(content.getChildCount() - 1), NumberPicker.class, null);
            // The index stays -1 while there is no wheel, the wheel has no displayed values, or
            // the option is not among them, so the wait keeps polling until the right picker is
            // shown.
            index[0] = wheel == null || wheel.getDisplayedValues() == null ? -1 : java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(option);
            return index[0] >= 0;
        });
        pick(activity, index[0]);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, Class<V> type, String text) {
        // Depth-first, pre-order search that returns the first view of the type. When text is
        // given, a type match is cast to TextView, so text only suits TextView types.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        // Null when nothing in the subtree matches.
        return null;
    }

    @Test
    public void listShowsTheTeachersInspectionWithItsWay() {
        // The list must first load exactly one row before the first row is read.
        View item = row(inspections(1), 0);
        assertEquals("周一拍照查岗", text(item, R.id.title));
        assertEquals("照片", text(item, R.id.way_text));
    }

    @Test
    public void newInspectionOfAPickedStudentIsStoredAndListed() {
        click(teacherMain(), R.id.inspectBtn);
        InspectActivity list = open(InspectActivity.class);
        click(list, R.id.img_btn);
        AddInspectionActivity add = open(AddInspectionActivity.class);
        type(add, R.id.title_edit, "午间查岗");
        // The task spinner gets its click listener only after its options have loaded, so a click
        // made earlier would do nothing.
        waitUntil(() -> add.findViewById(R.id.spinner).hasOnClickListeners());
        click(add, R.id.spinner);
        // Index 0 chooses the first offered task, which the spinner's text then shows.
        pick(add, 0);
        assertEquals("2026级软件技术顶岗实习", text(add.getWindow().getDecorView(), R.id.spinner));
        click(add, R.id.students);
        SelectStudentActivity select = open(SelectStudentActivity.class);
        RecyclerView students = select.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(students) == 2); // task 1's students: 王小明, 赵同学
        // Clicks the first student; the add screen's label then counts one chosen.
        row(students, 0).performClick();
        click(select, R.id.action_bar_btn);
        assertEquals("已选1人", text(add.getWindow().getDecorView(), R.id.student));
        click(add, R.id.minute);
        // Sets the validity period. Without this step the save is refused, as
        // inspectionWithoutAPeriodIsRefused shows.
        pick(add, 30);
        click(add, R.id.action_bar_text_btn);
        // The add screen finishes only after a successful save, and the toast is checked after
        // that.
        waitUntil(add::isFinishing);
        assertEquals("新建成功!", toast());

        // A fresh main screen and list read the stored inspection back: the count grows from 1 to
        // 2, and the new inspection is first.
        click(teacherMain(), R.id.inspectBtn);
        RecyclerView rows = open(InspectActivity.class).findViewById(R.id.recyclerView);
        waitUntil(() -> rows(rows) == 2);
        assertEquals("午间查岗", text(row(rows, 0), R.id.title));
        assertEquals("位置", text(row(rows, 0), R.id.way_text));
    }

    @Test
    public void inspectionWithoutAPeriodIsRefused() {
        click(teacherMain(), R.id.inspectBtn);
        click(open(InspectActivity.class), R.id.img_btn);
        AddInspectionActivity add = open(AddInspectionActivity.class);
        type(add, R.id.title_edit, "午间查岗");
        waitUntil(() -> add.findViewById(R.id.spinner).hasOnClickListeners());
        click(add, R.id.spinner);
        pick(add, 0);
        click(add, R.id.students);
        SelectStudentActivity select = open(SelectStudentActivity.class);
        RecyclerView students = select.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(students) == 2); // task 1's students: 王小明, 赵同学
        row(students, 0).performClick();
        click(select, R.id.action_bar_btn);
        // No period was picked here, so saving must be refused with a toast while the screen stays
        // open.
        click(add, R.id.action_bar_text_btn);
        // toast() returns null until a toast has been shown, so this waits for the refusal.
        waitUntil(() -> toast() != null);
        assertEquals("请设置查岗有效期!", toast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void detailShowsTheInspectionAndItsStudents() {
        row(inspections(1), 0).performClick();
        InspectionDetailActivity detail = open(InspectionDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        // The waits are made on the selection label; once it reads two chosen, the task name and
        // time are expected to be filled as well.
        waitUntil(() -> text(root, R.id.select).equals("已选择2人"));
        assertEquals("2027春季跟岗实习", text(root, R.id.taskName));
        assertEquals("1小时", text(root, R.id.time));
        click(detail, R.id.students);
        // The student list is read without a wait, so its rows must be present as soon as setup()
        // returns.
        RecyclerView students = open(StudentListActivity.class).findViewById(R.id.recyclerView);
        assertEquals("王小明", text(row(students, 0), R.id.student_name));
        assertEquals("李新生", text(row(students, 1), R.id.student_name));
    }

    @Test
    public void photoCheckInIsApprovedFromTheResults() throws Exception {
        // Clicks the row's result button, not the row itself, to reach the results rather than the
        // detail screen.
        row(inspections(1), 0).findViewById(R.id.result).performClick();
        InspectionResultActivity results = open(InspectionResultActivity.class);
        RecyclerView list = results.findViewById(R.id.recyclerView);
        waitUntil(() -> rows(list) == 2);
        View checked = row(list, 0);
        // The inspection is over: the student who never checked in is abnormal.
        assertEquals("异常", text(row(list, 1), R.id.state));
        // The remind button on the checked-in row is the entry to the approval screen.
        assertEquals(View.VISIBLE, checked.findViewById(R.id.remind).getVisibility());
        checked.findViewById(R.id.remind).performClick();
        InspectionResultApproveActivity approve = open(InspectionResultApproveActivity.class);
        // A photo check-in has no location to judge.
        assertFalse(approve.findViewById(R.id.location).isShown());
        // Marks the check-in right and saves; the approval screen finishing shows the save went
        // through.
        approve.findViewById(R.id.right).performClick();
        click(approve, R.id.action_bar_text_btn);
        waitUntil(approve::isFinishing);
        // The results list is read again without reopening it, so the results screen must refresh
        // that row on its own.
        assertEquals("正常", text(row(list, 0), R.id.state));
        // The server's copy of inspection 901's results, read with the app user's token, must hold
        // audit status 1.
        assertTrue(http("POST", "api/listInspectionResult?inspectionId=901", com.elvavio.android.app.helper.UserHelper.INSTANCE.getUser().getToken()).contains("\"auditStatus\":1"));
    }

    /** The text of the last toast (ToastUtils shows its own view). */
    static String toast() {
        // The shadow's recorded text is tried first. Toasts built with their own view carry no
        // such text, so the first TextView in that view is read instead.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        TextView text = toast.getView() == null ? null : find(toast.getView(), TextView.class, null);
        return text == null ? null : text.getText().toString();
    }

    /** Logs in as another client would; answers the token. */
    static String tokenOf(String account, String password) throws Exception {
        // Account and password go into the query unencoded, so they must contain no URL-reserved
        // characters.
        String body = http("POST", "api/login?account=" + account + "&password=" + password, null);
        // Reads the top-level token member of the login answer.
        return com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
    }

    @Test
    public void studentsLocationCheckInShowsInTheResults() throws Exception {
        // A token obtained through the API, apart from the app's own session, is used to create
        // the inspection directly.
        String teacher = tokenOf("teacher1", "teach1234");
        // Creates an inspection on task 1 for student 101, with way 1 and timeout 30. The students
        // list is sent as URL-encoded JSON.
        http("POST", "api/newInspection?taskId=1&title=%E5%8D%88%E9%97%B4&way=1&timeout=30&notifyWays=MAIL_&students="
                + java.net.URLEncoder.encode("[{\"studentId\":\"101\"}]", "UTF-8"), teacher);
        // The student answers from the inspection's notice in the app (SM8), where the located fix is taken.
        StudentSignInTest.checkInFromTaskNotice("check:10000");

        // The list now holds two inspections, with the new one first.
        row(inspections(2), 0).findViewById(R.id.result).performClick();
        RecyclerView list = open(InspectionResultActivity.class).findViewById(R.id.recyclerView);
        // Only one student was given, so the results hold a single row.
        waitUntil(() -> rows(list) == 1);
        assertEquals("王小明", text(row(list, 0), R.id.name));
        assertEquals("正常", text(row(list, 0), R.id.state));
    }
}
