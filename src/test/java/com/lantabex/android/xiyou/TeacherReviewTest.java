/*
 * Runs the teacher's screens under Robolectric along whole user paths: manual types, manual
 * entries and their review, reminders, comments on selected essays, and student scores. It checks
 * what the screens show, what they toast and, for some tests, what the server stores. The private
 * helpers find views by walking the view tree. fragmentView picks a fragment by its class and
 * "index" argument. row lays a RecyclerView out until one of its rows shows a wanted text. texts
 * flattens the visible TextViews into "a|b|" strings, which the assertions match against. Screens
 * are opened in the order a user reaches them: a click on one screen, then open() builds the next
 * activity from the intent that started() gives for that class.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavio.android.app.helper.XiYouHelper;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.fragment.StudentHomeFragment;
import com.elvavio.android.teacher.activity.TeacherEssayDetailActivity;
import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.elvavio.android.teacher.activity.TeacherManualListActivity;
import com.elvavio.android.teacher.activity.TeacherManualTypeListActivity;
import com.elvavio.android.teacher.activity.TeacherStudentScoreDetailActivity;
import com.elvavio.android.teacher.activity.TeacherStudentScoreListActivity;
import com.elvavio.android.teacher.fragment.TeacherHomeFragment;
import com.elvavio.android.teacher.fragment.TeacherManualListFragment;
import com.elvavio.android.teacher.fragment.TeacherUnSubmitManualStudentListFragment;
import com.elvavio.android.teacher.model.PracticeManualType;
import com.kyleduo.switchbutton.SwitchButton;
import com.lantabex.android.xiyou.student.StudentMyEssayActivity;
import com.lantabex.android.xiyou.student.StudentWriteEssayActivity;
import com.lantabex.android.xiyou.teacher.School;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import jp.wasabeef.richeditor.RichEditor;

/** The teacher's review of manuals and essays, and the students' scores. */
@RunWith(RobolectricTestRunner.class)
public class TeacherReviewTest extends AppTest {

    /** Logs the teacher in and answers the home tab's view. */
    private static View home() {
        // Every test that starts from home() logs in again here, so the tests do not rely on a
        // session left over from another test.
        login("teacher1", "teach1234");
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class, started(TeacherMainActivity.class)).setup().get();
        // Passing -1 takes the home fragment whatever its arguments are.
        return fragmentView(main, TeacherHomeFragment.class, -1);
    }

    /** The view of the activity's fragment of the class (with the index argument when not -1). */
    private static View fragmentView(FragmentActivity activity, Class<?> cls, int index) {
        // A one-element array, because the lambda cannot assign a local variable; it is read once
        // the wait ends.
        View[] found = new View[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // && binds tighter than ||, so a negative index accepts any fragment. Otherwise
                // the arguments must exist and match. Bundle.getInt answers 0 for an absent key,
                // so a fragment with no "index" argument matches index 0.
                boolean same = index < 0 || f.getArguments() != null && f.getArguments().getInt("index") == index;
                // Fragments whose view is not yet created are skipped until a later poll. The loop
                // does not break, so if several fragments match, the last one in the manager's
                // list is kept.
                if (cls.isInstance(f) && same && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Like the inherited waitUntil, but a failed wait reports what was on screen, which helps when
     * a row's text never appears.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition, java.util.function.Supplier<String> seen) {
        try {
            waitUntil(condition);
        } catch (AssertionError e) {
            // seen is evaluated only on failure, for example the list's flattened texts at that
            // moment. The first error's message and cause are not carried over.
            throw new AssertionError("timed out; seen: " + seen.get());
        }
    }

    /** The screen's own view of the id (a list row may hold one of the same id). */
    private static View own(Activity activity, int listId, int id) {
        // Only the direct siblings of the list are searched, so a view of the same id inside a
        // list row is never returned. If the screen has no such sibling, the answer is null.
        ViewGroup parent = (ViewGroup) activity.findViewById(listId).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) if (parent.getChildAt(i).getId() == id) return parent.getChildAt(i);
        return null;
    }

    /** Waits for the list's row that shows the text, and answers it. */
    private static View row(View root, int listId, String text) {
        // listId may name a wrapper around the list, because recycler searches below it.
        RecyclerView list = recycler(root.findViewById(listId));
        View[] found = new View[1];
        waitUntil(() -> {
            // Measuring and laying out at 1080 by 4000 pixels on every poll gives the list a size,
            // so it creates child views for whatever data the adapter holds by then.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // This is a substring match and the last matching child wins. "李新生" would
                // therefore also find a row whose text only contains that name.
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }, () -> texts(list));
        // Scrolled to as a user would, the row stands in the list at the list's own size.
        int position = list.getChildAdapterPosition(found[0]);
        list.scrollToPosition(position);
        // Idling the main looper for a second lets the scroll and the relayout it posts run before
        // the holder is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The answer is the holder's current view at that position, which need not be the same
        // object as found[0].
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list itself, or the first list inside the view. */
    private static RecyclerView recycler(View view) {
        // A depth-first search in child order: the first list found at any depth wins, and a leaf
        // that is not a list answers null.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** All the texts the view shows, one after the other. */
    private static String texts(View view) {
        // A view that is invisible or gone contributes nothing, and neither does anything under
        // it.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each non-empty TextView adds its text and then "|". So "共2篇|未评阅1篇" in an assertion means
        // two adjacent TextViews. Empty fields add nothing, and their hints are not counted.
        if (view instanceof TextView) return ((TextView) view).length() == 0 ? "" : ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited in order, so the flattened string follows the layout's child
            // order, not their position on screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        // The text that ShadowToast keeps is preferred. The view's texts are only the fallback,
        // and those end in "|".
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return toast.getView() == null ? "" : texts(toast.getView());
    }

    private static void waitForToast(String text) {
        // contains, not equals, so the trailing "|" from a toast's own view does not matter.
        waitUntil(() -> toast().contains(text));
    }

    private static View dialog() {
        // The newest dialog must be showing, not just created, before its content is searched.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The decor view is answered so that callers can find the dialog's content views by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = started(screen);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // activity is answered.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Home → manuals → the type with the given name: the list screen. */
    private static TeacherManualListActivity manualList(String name) {
        click(home(), R.id.manualBtn);
        // The types screen is built from the intent that the home button's click started, not from
        // a fresh intent.
        TeacherManualTypeListActivity types = open(TeacherManualTypeListActivity.class);
        // The type's row is tapped, and the list screen is then opened from the intent that tap
        // started.
        tap(row(types.getWindow().getDecorView(), R.id.recyclerView, name));
        return open(TeacherManualListActivity.class);
    }

    /** Taps the view itself (a row). */
    private static void tap(View view) {
        // Idling first lets pending main-looper work, such as adapter updates, run before the
        // click, so the click reaches the current views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void manualTypesAreCountedMarkedAllReadAndOpenTheirTasks() {
        click(home(), R.id.manualBtn);
        TeacherManualTypeListActivity types = open(TeacherManualTypeListActivity.class);
        View journal = row(types.getWindow().getDecorView(), R.id.recyclerView, "实习日志");
        // The journal type shows its totals as two adjacent texts: two entries, one not yet
        // reviewed.
        assertTrue(texts(journal), texts(journal).contains("共2篇|未评阅1篇"));
        assertEquals(View.VISIBLE, types.findViewById(R.id.reviewAllBtn).getVisibility());

        // The review-all button is checked as visible before it is clicked, so a hidden button
        // fails the test here rather than at the dialog.
        click(types, R.id.reviewAllBtn);
        View dialog = dialog();
        // In the dialog only the weekly type is chosen before confirming.
        tap(row(dialog, R.id.manualRecyclerView, "实习周记"));
        click(dialog, R.id.okBtn);
        waitForToast("全部标记已阅成功");
        waitUntil(() -> texts(row(types.getWindow().getDecorView(), R.id.recyclerView, "实习周记")).contains("未评阅0篇"));
        // Only the chosen type is marked read: the journal type still counts one unreviewed entry.
        assertTrue(texts(row(types.getWindow().getDecorView(), R.id.recyclerView, "实习日志")).contains("未评阅1篇"));

        tap(row(types.getWindow().getDecorView(), R.id.recyclerView, "实习日志"));
        Intent intent = started(TeacherManualListActivity.class);
        assertEquals("JOURNAL", ((PracticeManualType) intent.getSerializableExtra("KEY_MANUAL")).getPluginKey());
        // The toast from marking read is cleared so that the empty-toast assertion below only sees
        // toasts from opening the list.
        ShadowToast.reset();
        TeacherManualListActivity list = Robolectric.buildActivity(TeacherManualListActivity.class, intent).setup().get();
        // The tasks of the type answer (none would be told with 暂无任务).
        row(fragmentView(list, TeacherManualListFragment.class, 0), R.id.recyclerView, "编写了登录模块的测试用例");
        // An empty answer means no toast came after the reset, so no empty-list message was shown.
        assertEquals("", toast());
    }

    @Test
    public void manualTypesAreListedOnceWhenTheirEndIsReached() throws Exception {
        click(home(), R.id.manualBtn);
        TeacherManualTypeListActivity types = open(TeacherManualTypeListActivity.class);
        // The end of the list comes into view again and again.
        for (int i = 0; i < 3; i++) {
            row(types.getWindow().getDecorView(), R.id.recyclerView, "实习日志");
            callsEnded();
        }
        java.util.List<String> keys = new java.util.ArrayList<>();
        for (PracticeManualType type : types.getAdapter().getData()) keys.add(type.getPluginKey());
        // Any key listed twice makes the set smaller than the list. For example, [JOURNAL, WEEKLY,
        // JOURNAL] gives 2 against 3, and the message shows the keys.
        assertEquals(keys.toString(), new java.util.HashSet<>(keys).size(), keys.size());
    }

    @Test
    public void eachTabOfAManualTypeOtherThanTheJournalOpensItsPage() {
        TeacherManualListActivity list = manualList("实习周记");
        // The tab views sit under the TabLayout's first child, so texts reads the labels of all
        // the tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) list.findViewById(R.id.tabLayout)).getChildAt(0);
        // 未批阅 and 已批阅: the students without an entry are listed for the journal only.
        assertEquals("未批阅|已批阅|", texts(tabs));
        // Tapping from the last tab back to the first makes each tap move away from the page
        // chosen before. Each tap is followed by a check that the pager shows that tab's page.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            tap(tabs.getChildAt(i));
            assertEquals(i, ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
        }
    }

    @Test
    public void journalTheStudentHandedInIsReviewedAndShowsItsScoreOnTheStudentsSide() throws Exception {
        // The student writes today's journal and hands it in.
        StudentMyEssayActivity journals = StudentEssayTest.myJournals();
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        RichEditor editor = write.findViewById(R.id.essayContent);
        // Waits for the journal template to load into the editor, so the content set next is not
        // overwritten by it.
        waitUntil(() -> editor.getHtml() != null && editor.getHtml().contains("今日工作内容"));
        String html = "<p>今日工作内容：编写接口测试用例</p>";
        org.robolectric.Shadows.shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        click(write, R.id.action_bar_text_btn);
        // The writing screen finishing is taken as the sign that the entry was handed in.
        waitUntil(write::isFinishing);

        // The teacher finds it among the entries to review and scores and recommends it.
        TeacherManualListActivity list = manualList("实习日志");
        // Argument index 0 is the unreviewed page of the list and 1 the reviewed page.
        View unreviewed = fragmentView(list, TeacherManualListFragment.class, 0);
        click(row(unreviewed, R.id.recyclerView, "编写接口测试用例"), R.id.commentBtn);
        View dialog = dialog();
        type(dialog, R.id.scoreEdt, "90");
        type(dialog, R.id.commentEdt, "用例写得很全");
        ((SwitchButton) dialog.findViewById(R.id.recommendBtn)).setChecked(true);
        click(dialog, R.id.submitBtn);
        waitForToast("评阅成功");
        // It moves to the reviewed list.
        row(fragmentView(list, TeacherManualListFragment.class, 1), R.id.recyclerView, "编写接口测试用例");

        // The student sees it among the selected entries, with the score given.
        XiYouHelper.INSTANCE.setSchool(new School(1L, null));
        // The session changes to a student's. The home screen is built without an intent, and the
        // student's home list must show the reviewed entry with its score.
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        View entry = row(fragmentView(main, StudentHomeFragment.class, -1), R.id.recyclerView, "编写接口测试用例");
        assertTrue(texts(entry), texts(entry).contains("评分：90"));
    }

    @Test
    public void reviewedEntryTakesAnAddedCommentAndANewScore() throws Exception {
        TeacherManualListActivity list = manualList("实习日志");
        View reviewed = fragmentView(list, TeacherManualListFragment.class, 1);
        click(row(reviewed, R.id.recyclerView, "办理了入职手续"), R.id.commentBtn);
        View dialog = dialog();
        // The dialog shows the earlier comment, followed by a newline.
        assertEquals("记录清楚\n", ((TextView) dialog.findViewById(R.id.lastCommentTxt)).getText().toString());
        type(dialog, R.id.scoreEdt, "70");
        type(dialog, R.id.commentEdt, "注意格式");
        click(dialog, R.id.submitBtn);
        waitForToast("评阅成功");

        String token = com.elvavio.android.app.helper.UserHelper.INSTANCE.getUser().getToken();
        // The stored entry is read straight from the server with the teacher's token, for reviewed
        // journal entries.
        String stored = http("POST", "api/listTeacherManual?pluginKey=JOURNAL&status=1&pageNo=1&pageSize=9", token);
        assertTrue(stored, stored.contains("\"comment\":\"记录清楚\\u0018注意格式\\u0018\"") && stored.contains("\"score\":3.5"));
    }

    @Test
    public void weeklyEntryIsGradedWithALevel() throws Exception {
        TeacherManualListActivity list = manualList("实习周记");
        click(row(fragmentView(list, TeacherManualListFragment.class, 0), R.id.recyclerView, "完成了第一个迭代"), R.id.commentBtn);
        View dialog = dialog();
        // The entry is graded by level and can't be recommended.
        assertTrue(!dialog.findViewById(R.id.recommendBtn).isShown());
        click(dialog, R.id.scoreLevel2);
        click(dialog, R.id.submitBtn);
        waitForToast("评阅成功");

        String token = com.elvavio.android.app.helper.UserHelper.INSTANCE.getUser().getToken();
        String stored = http("POST", "api/listTeacherManual?pluginKey=WEEKLY&status=1&pageNo=1&pageSize=9", token);
        // Choosing the second level and submitting is expected to store a score of 4.
        assertTrue(stored, stored.contains("\"score\":4"));
    }

    @Test
    public void markingReadWithoutScoreMovesTheEntryToReviewed() {
        TeacherManualListActivity list = manualList("实习周记");
        // The like button marks the entry read without a dialog or a score.
        click(row(fragmentView(list, TeacherManualListFragment.class, 0), R.id.recyclerView, "完成了第一个迭代"), R.id.likeBtn);
        waitForToast("评阅成功");
        View reviewed = row(fragmentView(list, TeacherManualListFragment.class, 1), R.id.recyclerView, "完成了第一个迭代");
        assertTrue(texts(reviewed).contains("完成了第一个迭代"));
    }

    @Test
    public void studentsWithoutJournalAreRemindedOncePerDay() {
        TeacherManualListActivity list = manualList("实习日志");
        View unSubmitted = fragmentView(list, TeacherUnSubmitManualStudentListFragment.class, -1);
        // 李新生 is in the second task and has handed in no journal.
        click(row(unSubmitted, R.id.recyclerView, "李新生"), R.id.remind);
        waitForToast("提醒成功!");
        ShadowToast.reset();
        // A second reminder to the same student in the same run is refused, with the one-per-day
        // toast.
        click(row(unSubmitted, R.id.recyclerView, "李新生"), R.id.remind);
        waitForToast("24小时内只能提醒一次!");

        // The bulk reminder uses the screen's own button, not a row's.
        click(unSubmitted, R.id.remindBtn);
        View dialog = dialog();
        click(dialog, R.id.smsBtn);
        // Reset after choosing SMS and before confirming, so the earlier success toast cannot
        // satisfy the wait below.
        ShadowToast.reset();
        click(dialog, R.id.okBtn);
        // 王小明 of the second task had no reminder yet.
        waitForToast("提醒成功!");
        com.google.gson.JsonArray reminds = server.table("reminds");
        // The newest row of the reminds table must list both ways, mail then SMS, as one JSON
        // string. The comparison is exact, so order and spelling matter.
        assertEquals("[\"MAIL_\",\"SMS_\"]", reminds.get(reminds.size() - 1).getAsJsonObject().get("ways").getAsString());
    }

    @Test
    public void teacherLikesAndCommentsAnEssayOfTheSelection() {
        View home = home();
        // The row's comment button opens the essay detail. The detail screen is then built from
        // the intent that this click started.
        click(row(home, R.id.selectionListWidget, "认识了带我的师傅"), R.id.moreCommentBtn);
        TeacherEssayDetailActivity detail = open(TeacherEssayDetailActivity.class);
        row(detail.getWindow().getDecorView(), R.id.recyclerView, "写得好");
        // Opened from the selection (mode 1), the essay offers no review or mark of its own.
        for (int id : new int[]{R.id.reviewBtn, R.id.markReviewBtn, R.id.reviewedBtn}) assertFalse(detail.findViewById(id).isShown());
        click(detail, R.id.likeBtn);
        // The like count is polled until it reads 1.
        waitUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.likeTxt)).getText().toString()));
        type(detail, R.id.review, "很好的开始");
        // The send button is clicked only after it has a click listener, because a click before
        // that would do nothing.
        waitUntil(() -> detail.findViewById(R.id.send).hasOnClickListeners());
        click(detail, R.id.send);
        // The new comment must appear in the detail's list before the count is read.
        row(detail.getWindow().getDecorView(), R.id.recyclerView, "很好的开始");
        assertEquals("5", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());

        // Opened again, the essay keeps the like and the comment.
        click(row(home, R.id.selectionListWidget, "认识了带我的师傅"), R.id.moreCommentBtn);
        TeacherEssayDetailActivity again = open(TeacherEssayDetailActivity.class);
        row(again.getWindow().getDecorView(), R.id.recyclerView, "很好的开始");
    }

    @Test
    public void scoresOfATaskAndReminderToAll() {
        click(home(), R.id.scoreBtn);
        TeacherStudentScoreListActivity scores = open(TeacherStudentScoreListActivity.class);
        row(scores.getWindow().getDecorView(), R.id.recyclerView, "王小明");
        // own() picks the screen's remind-all button, not the remind button inside a student's
        // row.
        tap(own(scores, R.id.recyclerView, R.id.remindBtn));
        click(dialog(), R.id.okBtn);
        waitForToast("提醒成功!");
        ShadowToast.reset();
        tap(own(scores, R.id.recyclerView, R.id.remindBtn));
        // The second bulk reminder is refused just as a single reminder is.
        click(dialog(), R.id.okBtn);
        waitForToast("24小时内只能提醒一次!");
    }

    @Test
    public void scoresReloadedForTheChosenTaskStillRemindAll() {
        click(home(), R.id.scoreBtn);
        TeacherStudentScoreListActivity scores = open(TeacherStudentScoreListActivity.class);
        row(scores.getWindow().getDecorView(), R.id.recyclerView, "王小明");
        // The action bar's text button opens the task picker, and the two picks choose the task.
        click(scores, R.id.action_bar_text_btn);
        TeacherInspectionTest.pickOption(scores, "我是指导教师的任务");
        TeacherInspectionTest.pickOption(scores, "2026级软件技术顶岗实习");
        // The list comes again for the task chosen.
        waitUntil(() -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout) scores.findViewById(R.id.refreshLayout)).isRefreshing());
        row(scores.getWindow().getDecorView(), R.id.recyclerView, "王小明");
        // The toast's text is the failure message, so an error toast from the reload fails the
        // test.
        assertFalse(toast(), toast().contains("未知错误"));
        tap(own(scores, R.id.recyclerView, R.id.remindBtn));
        click(dialog(), R.id.okBtn);
        waitForToast("提醒成功!");
    }

    /** Home → scores → the student's row: the score detail, its roles listed. */
    private static TeacherStudentScoreDetailActivity scoreDetail() {
        click(home(), R.id.scoreBtn);
        TeacherStudentScoreListActivity scores = open(TeacherStudentScoreListActivity.class);
        tap(row(scores.getWindow().getDecorView(), R.id.recyclerView, "王小明"));
        TeacherStudentScoreDetailActivity detail = open(TeacherStudentScoreDetailActivity.class);
        // The detail is ready once its container holds three role views.
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.container)).getChildCount() == 3);
        return detail;
    }

    private static View role(Activity detail, int index) {
        // Index 0 is the teacher's own role and 1 the company tutor's, as the tests below read
        // them.
        return ((ViewGroup) detail.findViewById(R.id.container)).getChildAt(index);
    }

    @Test
    public void teacherScoresTheirRoleAndRemindsTheOther() {
        TeacherStudentScoreDetailActivity detail = scoreDetail();
        // An unscored role reads its name, the not-scored label and the score button's text in
        // that order.
        assertTrue(texts(role(detail, 0)), texts(role(detail, 0)).startsWith("指导老师|未评分|打分|"));
        click(role(detail, 0), R.id.scoreBtn);
        View dialog = dialog();
        type(dialog, R.id.scoreEdt1, "85");
        click(dialog, R.id.okBtn1);
        // The role's text updates to the score followed by 分.
        waitUntil(() -> texts(role(detail, 0)).startsWith("指导老师|85分|"));

        // The company tutor's role is not the teacher's to score: a reminder goes out instead.
        assertTrue(texts(role(detail, 1)), texts(role(detail, 1)).contains("提醒"));
        click(role(detail, 1), R.id.remindBtn);
        click(dialog(), R.id.okBtn);
        waitForToast("提醒成功!");
    }

    @Test
    public void scoreAboveHundredIsCutBackByTheScreenAndRefusedByTheServer() throws Exception {
        TeacherStudentScoreDetailActivity detail = scoreDetail();
        click(role(detail, 0), R.id.scoreBtn);
        View dialog = dialog();
        type(dialog, R.id.scoreEdt1, "101");
        // The field keeps "10" after 101 is typed, so the screen cut the entry back and toasted
        // the allowed range.
        assertEquals("10", ((EditText) dialog.findViewById(R.id.scoreEdt1)).getText().toString());
        waitForToast("请输入0~100的成绩");
        String token = com.elvavio.android.app.helper.UserHelper.INSTANCE.getUser().getToken();
        // The server is called directly with 101 and must answer with its range message.
        assertTrue(http("POST", "api/score?taskId=1&studentId=101&score=101&way=9&roleId=5", token).contains("成绩须在0~100之间"));
        click(dialog, R.id.okBtn1);
        // Confirming sends the kept value, so the role shows 10分.
        waitUntil(() -> texts(role(detail, 0)).startsWith("指导老师|10分|"));
    }
}
