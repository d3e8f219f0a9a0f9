/*
 * Drives the teacher's Task tab, the new-task form and the statistics screen under Robolectric
 * against the stub server that AppTest starts and resets before each case. Screen helpers are
 * imported from TeacherInspectionTest, and taskTab and pickNext add two more: one waits for the
 * tab's list to reach a row count, the other steps a picker wheel. Server answers arrive on the
 * main looper, so each step that depends on one runs waitUntil or callsEnded before reading the
 * screen. One case also checks its result from outside the app by calling the server directly with
 * a student's token.
 */
package com.lantabex.android.xiyou;

import static com.lantabex.android.xiyou.TeacherInspectionTest.find;
import static com.lantabex.android.xiyou.TeacherInspectionTest.open;
import static com.lantabex.android.xiyou.TeacherInspectionTest.pick;
import static com.lantabex.android.xiyou.TeacherInspectionTest.row;
import static com.lantabex.android.xiyou.TeacherInspectionTest.teacherMain;
import static com.lantabex.android.xiyou.TeacherInspectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.lantabex.android.xiyou.teacher.NewTaskActivity;
import com.lantabex.android.xiyou.teacher.SelectAttachActivity;
import com.lantabex.android.xiyou.teacher.SelectBaseActivity;
import com.lantabex.android.xiyou.teacher.SelectNodeActivity;
import com.lantabex.android.xiyou.teacher.SelectStudentActivity;
import com.lantabex.android.xiyou.teacher.SelectTeacherActivity;
import com.lantabex.android.xiyou.teacher.SelectTimeActivity;
import com.lantabex.android.xiyou.teacher.StatisticsActivity;
import com.lantabex.android.xiyou.teacher.StudentListActivity;
import com.lantabex.android.xiyou.teacher.TaskDetailActivity;
import com.lantabex.android.xiyou.teacher.TeacherTaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The teacher's Task tab, a new task, and the statistics, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTaskTest extends AppTest {

    /** The Task tab's view, once it lists n tasks. */
    private static View taskTab(int n) {
        TeacherMainActivity main = teacherMain();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Index 1 is the second tab button. It exists only because AppTest's empty TabHost shadows
        // let Android build the tab bar.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        View[] found = new View[1];
        // found is a one-slot array so the lambda can hand the view back. The fragment may be
        // added, and its list filled from the server, only after some looper turns.
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // There is no break, so if several task fragments have a view, the last one in the
                // manager's list is used.
                if (f instanceof TeacherTaskFragment && f.getView() != null) found[0] = f.getView();
            }
            // The count must equal n exactly, so a wrong n fails only after waitUntil's 10-second
            // timeout, not at once.
            return found[0] != null && TeacherInspectionTest.rows(found[0].findViewById(R.id.recyclerView)) == n;
        });
        return found[0];
    }

    /** Turns the open picker's first wheel one step on and confirms. */
    private static void pickNext(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The picker is taken to be the content frame's last child, the view added there most
        // recently.
        NumberPicker wheel = find(content.getChildAt(content.getChildCount() - 1), NumberPicker.class, null);
        pick(activity, wheel.getValue() + 1);
    }

    @Test
    public void taskDetailShowsItsGroupAndTheGroupsStudents() {
        // Four tasks is what the seed data gives this teacher; the tab is returned only once all
        // four rows are bound.
        RecyclerView tasks = taskTab(4).findViewById(R.id.recyclerView);
        // Newest start first: the spring task of two students.
        assertEquals("2027春季跟岗实习", text(row(tasks, 0), R.id.title));
        row(tasks, 0).performClick();
        TaskDetailActivity detail = open(TaskDetailActivity.class);
        waitUntil(() -> "2027春季跟岗实习".equals(text(detail.getWindow().getDecorView(), R.id.title)));
        RecyclerView groups = detail.findViewById(R.id.recyclerView);
        // After the tap on row 1, the group row is read at position 2.
        row(groups, 1).performClick();
        View group = row(groups, 2);
        assertEquals("跟岗组", text(group, R.id.group_name));
        assertEquals("已选择2人>", text(group, R.id.select));
        group.findViewById(R.id.student_list).performClick();
        RecyclerView students = open(StudentListActivity.class).findViewById(R.id.recyclerView);
        assertEquals("王小明", text(row(students, 0), R.id.student_name));
        assertEquals("李新生", text(row(students, 1), R.id.student_name));
    }

    @Test
    public void newTaskWithAGroupIsStoredAndShowsInTheStudentsTasks() throws Exception {
        taskTab(4).findViewById(R.id.action_bar_btn).performClick();
        NewTaskActivity add = open(NewTaskActivity.class);
        View root = add.getWindow().getDecorView();
        // Nothing is typed until the form shows the plan button checked.
        waitUntil(() -> ((android.widget.RadioButton) add.findViewById(R.id.plan)).isChecked());
        type(add, R.id.name_edit, "2027暑期顶岗实习");
        click(add, R.id.practice_type_container);
        pick(add, 0);
        waitUntil(() -> "顶岗实习".equals(text(root, R.id.practice_type)));
        RecyclerView groups = add.findViewById(R.id.recyclerView);
        row(groups, 1).performClick();
        View group = row(groups, 2);
        type(group, R.id.group_name_edit, "暑期组");

        click(group, R.id.set_time);
        SelectTimeActivity time = open(SelectTimeActivity.class);
        View range = row(time.findViewById(R.id.recyclerView), 0);
        click(range, R.id.tvStart);
        pick(time, -1);
        click(range, R.id.tvEnd);
        // One step past the wheel's current value, so the end is not left at the picker's initial
        // value.
        pickNext(time);
        click(time, R.id.action_bar_text_btn);
        waitUntil(time::isFinishing);

        // The group row is looked up again after each screen closes, rather than reusing the
        // earlier group view, so the click goes to the row view the list holds now.
        click(row(groups, 2), R.id.set_teacher);
        SelectTeacherActivity teacher = open(SelectTeacherActivity.class);
        // The teacher names are typed only once the field has its suggestion adapter.
        waitUntil(() -> ((android.widget.AutoCompleteTextView) teacher.findViewById(R.id.teacher)).getAdapter() != null);
        type(teacher, R.id.teacher, "钱老师");
        click(teacher, R.id.action_bar_text_btn);
        waitUntil(teacher::isFinishing);

        click(row(groups, 2), R.id.set_base);
        SelectBaseActivity base = open(SelectBaseActivity.class);
        type(base, R.id.base_name, "中关村实训基地");
        click(base, R.id.action_bar_text_btn);

        click(row(groups, 2), R.id.set_attach);
        SelectAttachActivity attach = open(SelectAttachActivity.class);
        RecyclerView attaches = attach.findViewById(R.id.recyclerView);
        waitUntil(() -> TeacherInspectionTest.rows(attaches) == 2);
        row(attaches, 0).performClick();
        click(attach, R.id.action_bar_text_btn);
        // Opened again, the attachment picked is ticked and stays picked.
        click(row(groups, 2), R.id.set_attach);
        SelectAttachActivity again = open(SelectAttachActivity.class);
        RecyclerView picked = again.findViewById(R.id.recyclerView);
        waitUntil(() -> TeacherInspectionTest.rows(picked) == 2);
        assertTrue(((android.widget.Checkable) row(picked, 0).findViewById(R.id.check)).isChecked());
        click(again, R.id.action_bar_text_btn);

        click(row(groups, 2), R.id.set_type);
        pick(add, 0);

        click(row(groups, 2), R.id.set_student);
        SelectNodeActivity nodes = open(SelectNodeActivity.class);
        RecyclerView tree = nodes.findViewById(R.id.recyclerView);
        // The tree starts with a single root row. The first tap changes row 0 to the class, and
        // the second tap on that class opens the student picker.
        waitUntil(() -> TeacherInspectionTest.rows(tree) == 1);
        row(tree, 0).performClick();
        waitUntil(() -> "2019级软件技术1班".equals(text(row(tree, 0), R.id.name)));
        row(tree, 0).performClick();
        SelectStudentActivity select = open(SelectStudentActivity.class);
        RecyclerView students = select.findViewById(R.id.recyclerView);
        // The class has three students; row 1 is the one picked, and the group then shows one
        // chosen.
        waitUntil(() -> TeacherInspectionTest.rows(students) == 3);
        row(students, 1).performClick();
        click(select, R.id.action_bar_btn);
        assertEquals("已选1人", text(nodes.getWindow().getDecorView(), R.id.count));
        click(nodes, R.id.action_bar_text_btn);

        View filled = row(groups, 2);
        assertEquals("钱老师", text(filled, R.id.teacher));
        assertEquals("中关村实训基地", text(filled, R.id.base));
        assertEquals("已选1人", text(filled, R.id.student));
        click(add, R.id.action_bar_text_btn);
        waitUntil(add::isFinishing);
        assertEquals("新建任务成功!", TeacherInspectionTest.toast());

        // The student picked (李新生) has it among the tasks of the Task tab.
        String student = TeacherInspectionTest.tokenOf("student2", "init1234");
        String tasks = http("POST", "api/listStudentTasks?pageNo=1&pageSize=20", student);
        assertTrue(tasks, tasks.contains("2027暑期顶岗实习") && tasks.contains("暑期组") && tasks.contains("钱老师"));
    }

    @Test
    public void groupsPracticeWayIsPickedByItsName() throws Exception {
        taskTab(4).findViewById(R.id.action_bar_btn).performClick();
        NewTaskActivity add = open(NewTaskActivity.class);
        waitUntil(() -> ((android.widget.RadioButton) add.findViewById(R.id.plan)).isChecked());
        click(add, R.id.practice_type_container);
        pick(add, 0);
        // The ways of the type (顶岗实习) have come.
        callsEnded();
        RecyclerView groups = add.findViewById(R.id.recyclerView);
        row(groups, 1).performClick();
        click(row(groups, 2), R.id.set_type);
        TeacherInspectionTest.pickOption(add, "分散实习");
        assertEquals("分散实习", text(row(groups, 2), R.id.type));
    }

    @Test
    public void statisticsAreCountedOverTheChosenRangeAndExported() {
        click(teacherMain(), R.id.statisticsBtn);
        StatisticsActivity stats = open(StatisticsActivity.class);
        RecyclerView list = stats.findViewById(R.id.recyclerView);
        // getCanExport serves as the signal that the statistics for the range have loaded.
        waitUntil(() -> stats.getCanExport());
        // Seven days: no journal came in; one a day is due from each of the two students practising.
        View journals = row(list, 2);
        // 14 journals are due: 7 days times one a day from each of 2 students.
        assertEquals("应提交 14", text(journals, R.id.needSubmit));
        assertEquals("已提交 0", text(journals, R.id.hasSubmit));
        // Each practice type is named beside its number of students: 认识实习 has one.
        View types = row(list, 7);
        assertEquals("实习类型", text(types, R.id.title));
        View first = ((ViewGroup) types.findViewById(R.id.container)).getChildAt(0);
        assertEquals("认识实习", text(first, R.id.name));
        assertEquals("1", text(first, R.id.value));

        // The flag is cleared first so the wait below sees the reload for the new range, not the
        // earlier load.
        stats.setCanExport(false);
        stats.getHeader().findViewById(R.id.rangeBtn).performClick();
        ((ViewGroup) stats.getHeader().findViewById(R.id.rangeContainer)).getChildAt(3).performClick();
        waitUntil(() -> stats.getCanExport());
        assertEquals("近180天", text(stats.getHeader(), R.id.rangeText));
        // The seed's journals (2026-09-01, 09-07, 09-21 and 09-25; 09-07 and 09-25 excellent) count
        // while they are within the last 180 days.
        int inRange = 0, excellent = 0;
        for (long day : new long[]{1788220800000L, 1788739200000L, 1789948800000L, 1790294400000L}) {
            // The expected counts depend on the clock, so they can be anything from 0 to 4 on a
            // given run. The cut of 179 × 24 × 3600 × 1000 = 15,465,600,000 ms is one day under
            // the chosen range.
            if (System.currentTimeMillis() - day < 179L * 24 * 3600 * 1000) {
                inRange++;
                if (day == 1788739200000L || day == 1790294400000L) excellent++;
            }
        }
        journals = row(list, 2);
        // 360 = 180 days × 2 students, the same rule that gives 14 for seven days.
        assertEquals("应提交 360", text(journals, R.id.needSubmit));
        assertEquals("已提交 " + inRange, text(journals, R.id.hasSubmit));
        assertEquals(String.valueOf(excellent), text(journals, R.id.excellentNum));

        click(stats, R.id.action_bar_text_btn);
        // The export button opens a dialog; its jpeg choice saves the report as an image.
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.jpeg);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The DCIM folder is created so the saved image has a place to go in the sandbox.
        dcim.mkdirs();
        sheet.performClick();
        // The snapshot is taken two seconds on, once the rows are drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The file name is built from the report name and the range label, so it must match the
        // range chosen above.
        File exported = new File(dcim, "习柚报表-近180天.jpg");
        waitUntil(() -> exported.length() > 0);
        assertEquals("保存图片至手机成功", TeacherInspectionTest.toast());
    }
}
