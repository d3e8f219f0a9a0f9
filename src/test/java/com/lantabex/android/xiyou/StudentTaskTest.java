/*
 * Drives the student side of the app under Robolectric, from a login through the guide screen into
 * the main screen, then through the home cards, deep links, enrolment, applies and the task detail
 * screen. Each step is checked against the rows the test server stores. A click only records the
 * next activity's intent, so each test rebuilds that activity from started(...) and sets it up
 * before it goes on. Views are laid out at a fixed size so that RecyclerView rows exist to be
 * found and tapped. Time passes by idling the main looper, which also runs posted work such as the
 * banner's timers and the advert reporting.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.app.activity.SplashActivity;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.student.activity.StudentApplyTaskDetailActivity;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentPracticeManualActivity;
import com.elvavio.android.student.activity.StudentSubmitMoreInfoActivity;
import com.elvavio.android.student.activity.StudentTaskApplyActivity;
import com.elvavio.android.student.activity.StudentTaskDetailActivity;
import com.elvavio.android.student.fragment.StudentHomeFragment;
import com.elvavio.android.student.fragment.StudentSecurityProtocolFragment;
import com.elvavio.android.student.fragment.StudentTaskControlBtnFragment;
import com.elvavio.android.student.fragment.StudentTaskFragment;
import com.elvavio.android.student.model.TaskListItemVO;
import com.elvavio.android.student.model.TaskVo;
import com.elvavio.android.student.model.UploadFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lantabex.android.xiyou.student.PracticeRequestActivity;
import com.lantabex.android.xiyou.student.WebViewActivity;
import com.elvavio.android.app.activity.UploadPreviewActivity;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The student's home, enrolment and internship task jobs, from the login on. */
@RunWith(RobolectricTestRunner.class)
public class StudentTaskTest extends AppTest {

    // ---- reaching the screens ----

    private static StudentGuideActivity guide(String account) {
        // The account is logged in with the fixed password. The returned guide is a fresh instance
        // built from a default intent, not from the intent that started(...) is called with.
        login(account, "pass1234");
        started(StudentGuideActivity.class);
        return Robolectric.buildActivity(StudentGuideActivity.class).setup().get();
    }

    private static StudentMainActivity main(StudentGuideActivity guide) {
        // Skipping the guide starts the main screen. That screen is then built from the recorded
        // intent, so any extras the skip put on it reach the new instance.
        click(guide, R.id.skipBtn);
        return Robolectric.buildActivity(StudentMainActivity.class, started(StudentMainActivity.class)).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // A one-element array carries the result out of the lambda, because a lambda can only
        // capture effectively final locals.
        Object[] found = new Object[1];
        // Each poll scans every fragment the manager holds. A fragment of the type whose view is
        // still null is passed over, so callers can call requireView() on the result. When several
        // fragments match, the last one listed wins because found[0] is overwritten.
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void layout(View view) {
        // The width is exactly 480 px and the height is at most 4000 px. The view is laid out at
        // least 800 px tall. For example, a view that measures 300 px high is laid out 480 by 800,
        // and one that measures 1200 px keeps 480 by 1200. This gives a RecyclerView inside it
        // bounds to bind rows into.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, Math.max(view.getMeasuredHeight(), 800));
    }

    /** The task detail's footer, scrolled to as a user would, below the documents. */
    private static View footer(StudentTaskDetailActivity detail) {
        RecyclerView docs = detail.findViewById(R.id.documentRecyclerView);
        // The list first jumps to its last position. The idle lets the posted scroll and layout
        // run before the list is moved further.
        docs.scrollToPosition(detail.getDocAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The offset is far larger than the list, and RecyclerView stops scrolling at the end of
        // its content. That end is where the adapter's footer sits, so the footer's views are
        // attached and clickable.
        docs.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return detail.getDocAdapter().getFooterLayout();
    }

    /** The list's row at the adapter position, laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        // On each poll the whole window and then the list are laid out again, until a view holder
        // exists for the position. The position is an adapter position, so callers add any header
        // count themselves.
        waitUntil(() -> {
            layout(list.getRootView());
            layout(list);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        // The lists in these tests use BaseQuickAdapter, whose getData() holds only the data rows,
        // without headers or footers. Any other adapter makes this cast throw.
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /** The Task tab's row of the task with this title, tapped; answers the detail screen it opens. */
    private static StudentTaskDetailActivity openTask(StudentMainActivity main, String title) {
        TabHost tabs = main.findViewById(R.id.tabhost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tab children are counted from 0, so child 2 is the third tab.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        RecyclerView list = fragment(main, StudentTaskFragment.class).requireView().findViewById(R.id.recyclerView);
        // The Task tab is expected to list exactly four tasks. Waiting for that count keeps the
        // title search from running over a partly loaded list.
        waitUntil(() -> adapter(list).getData().size() == 4);
        int position = -1;
        // If two tasks share a title, the later one is taken.
        for (int i = 0; i < adapter(list).getData().size(); i++) {
            if (title.equals(((TaskListItemVO) adapter(list).getData().get(i)).getTitle())) position = i;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Data indexes become adapter positions by adding the header count. For example, with one
        // header the task at data index 2 is adapter row 3.
        row(list, position + adapter(list).getHeaderLayoutCount()).performClick();
        StudentTaskDetailActivity detail = Robolectric.buildActivity(StudentTaskDetailActivity.class,
                started(StudentTaskDetailActivity.class)).setup().get();
        // The detail screen loads its task after setup. Matching the shown title proves both that
        // the data arrived and that the tapped row was the intended task.
        waitUntil(() -> {
            layout(detail.getWindow().getDecorView());
            TextView shown = detail.findViewById(R.id.taskTitle);
            return shown != null && title.equals(shown.getText().toString());
        });
        return detail;
    }

    /** The student's own row of a task on the server (null before the student did anything in it). */
    private static JsonObject mine(long taskId) {
        for (JsonElement e : server.table("taskStudents")) {
            JsonObject row = e.getAsJsonObject();
            // 101 is the logged-in student's id, the same value the banner test expects in its
            // userId parameter.
            if (row.get("taskId").getAsLong() == taskId && row.get("studentId").getAsLong() == 101) return row;
        }
        return null;
    }

    private static JsonObject enrolment(String studentId) {
        // Only the first enrollTasks row is read. Its students object is keyed by the student id
        // as a string. Gson's getAsJsonObject answers null for a student with no entry, so callers
        // can poll with has(...) only once the entry exists.
        return server.table("enrollTasks").get(0).getAsJsonObject().getAsJsonObject("students").getAsJsonObject(studentId);
    }

    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Text set on the toast is preferred. A toast built around a custom view carries none, so
        // that case falls through to searching the view.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        // The toast's view tree is searched breadth-first, and the first TextView met supplies the
        // text.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        if (toast.getView() != null) views.add(toast.getView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView) return ((TextView) v).getText().toString();
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first, and the root itself counts as a match.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- S1, S28: home ----

    @Test
    public void homeShowsTheEnrolmentCardAndTheFeedAndABannerOpensItsPageAndShowsAreCounted() {
        StudentMainActivity main = main(guide("student1"));
        StudentHomeFragment home = fragment(main, StudentHomeFragment.class);
        RecyclerView cards = home.requireView().findViewById(R.id.taskCardRecyclerView);
        // The home screen is expected to show exactly one task card.
        waitUntil(() -> adapter(cards).getData().size() == 1);
        TaskVo card = (TaskVo) adapter(cards).getData().get(0);
        assertEquals("2027届实习单位报名", card.getTitle());
        // A student who has not signed up sees the card as 未报名.
        assertEquals("未报名", card.getStatus());
        RecyclerView feed = home.requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> adapter(feed).getData().size() == 3);

        // The banner's pages are only clicked once the home fragment has set its banner listener,
        // since a click before that reaches no handler.
        waitUntil(() -> home.getOnBannerListener() != null);
        // The pages live in a ViewPager nested inside the banner view, so they are found by type
        // rather than by id.
        ViewPager pages = find(home.requireView().findViewById(R.id.banner), ViewPager.class);
        layout(pages);
        pages.getChildAt(0).performClick();
        Intent web = started(WebViewActivity.class);
        // The page URL is built from the local server's port and the advert's page path.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/pages/adv-711.html", web.getStringExtra("url"));
        // The parameters carry the current user's token and id 101.
        assertEquals("token=" + UserHelper.INSTANCE.getUser().getToken() + "&userId=101", web.getStringExtra("params"));

        // The banner turns every 5 s; the shows of each advert are sent every 5 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The number fields of all advert events are summed by name. The test expects exactly one
        // click, the tap above, and at least one show.
        waitUntil(() -> {
            int clicks = 0;
            int shows = 0;
            for (JsonElement e : server.table("advEvents")) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("name").getAsString().equals("app_index_banner_click")) clicks += event.get("number").getAsInt();
                if (event.get("name").getAsString().equals("app_index_banner")) shows += event.get("number").getAsInt();
            }
            return clicks == 1 && shows > 0;
        });
    }

    @Test
    public void deepLinksOpenTheirWebPageAndTheTaskTab() throws Exception {
        StudentMainActivity main = main(guide("student1"));
        fragment(main, StudentHomeFragment.class);
        // Permissions are granted before the splash screen handles the links.
        grantPermissions();
        // The jump JSON holds a ${userId} placeholder, which the params extra must show replaced
        // by 101.
        String page = "{\"jumpType\":\"INNER_WEB\",\"jumpLink\":\"http://127.0.0.1:" + server.getPort()
                + "/pages/notice.html\",\"jumpParams\":\"userId=${userId}\"}";
        // The JSON is URL-encoded as the whole query of the web link.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("xiyou://app/web?" + URLEncoder.encode(page, "UTF-8")))).setup();
        Intent web = started(WebViewActivity.class);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/pages/notice.html", web.getStringExtra("url"));
        assertEquals("userId=101", web.getStringExtra("params"));

        // The task link switches the main screen that is already built to tab index 2 and inflates
        // the task fragment there.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xiyou://app/task"))).setup();
        TabHost tabs = main.findViewById(R.id.tabhost);
        waitUntil(() -> tabs.getCurrentTab() == 2);
        fragment(main, StudentTaskFragment.class);
    }

    // ---- S2, S3, S4: enrolment and applies ----

    @Test
    public void enrolmentFromTheHomeCardSendsTheChosenJobAndAsksForMoreInfo() {
        StudentMainActivity main = main(guide("student1"));
        RecyclerView cards = fragment(main, StudentHomeFragment.class).requireView().findViewById(R.id.taskCardRecyclerView);
        waitUntil(() -> adapter(cards).getData().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(cards, 0).performClick();
        StudentTaskApplyActivity apply = Robolectric.buildActivity(StudentTaskApplyActivity.class,
                started(StudentTaskApplyActivity.class)).setup().get();
        RecyclerView companies = apply.findViewById(R.id.recyclerView);
        // The apply screen is expected to list two companies.
        waitUntil(() -> adapter(companies).getData().size() == 2);

        // Expanding the second company's row reveals its list of other jobs.
        click(row(companies, 1), R.id.expand);
        // The row is looked up again after the expand, because it may have been rebound.
        RecyclerView jobs = row(companies, 1).findViewById(R.id.ohterJobRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the first job opens a choice dialog. Its confirm button records that job as the
        // choice.
        row(jobs, 0).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        click(choice.getWindow().getDecorView(), R.id.confirmBtn);
        // The OK button asks again in an alert, and the positive button sends the sign-up.
        click(apply, R.id.okBtn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent more = started(StudentSubmitMoreInfoActivity.class);
        // The more-info screen receives the enrolment task's id, 51.
        assertEquals(51L, more.getLongExtra("id", -1));
        JsonObject mine = enrolment("101");
        // After sign-up the student's status on the server is 1. The single intention is job 5111
        // as first choice.
        assertEquals(1, mine.get("taskStudentStatus").getAsInt());
        JsonObject intention = mine.getAsJsonArray("intentionList").get(0).getAsJsonObject();
        assertEquals(5111, intention.get("jobId").getAsLong());
        assertEquals(1, intention.get("volunteerIndex").getAsInt());
    }

    @Test
    public void moreInfoOfAnEnrolmentIsKept() throws Exception {
        StudentGuideActivity guide = guide("student1");
        // Enrolled before (as from another device); the card now waits for the school.
        http("POST", "api/enrollTaskSignUp?enrollTaskId=51&intentionList="
                + URLEncoder.encode("[{\"volunteerIndex\":1,\"jobId\":5121}]", "UTF-8"), UserHelper.INSTANCE.getUser().getToken());
        StudentMainActivity main = main(guide);
        RecyclerView cards = fragment(main, StudentHomeFragment.class).requireView().findViewById(R.id.taskCardRecyclerView);
        waitUntil(() -> adapter(cards).getData().size() == 1 && "待审定".equals(((TaskVo) adapter(cards).getData().get(0)).getStatus()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(cards, 0).performClick();
        StudentTaskApplyActivity apply = Robolectric.buildActivity(StudentTaskApplyActivity.class,
                started(StudentTaskApplyActivity.class)).setup().get();
        // The action bar's text button only exists once the screen has loaded the enrolment. Its
        // label must read 更多 before it is clicked.
        waitUntil(() -> apply.findViewById(R.id.action_bar_text_btn) != null
                && "更多".equals(((TextView) apply.findViewById(R.id.action_bar_text_btn)).getText().toString()));
        click(apply, R.id.action_bar_text_btn);

        StudentSubmitMoreInfoActivity more = Robolectric.buildActivity(StudentSubmitMoreInfoActivity.class,
                started(StudentSubmitMoreInfoActivity.class)).setup().get();
        type(more, R.id.experienceEdt, "学生会干部");
        type(more, R.id.addressEdt, "北京市海淀区");
        click(more, R.id.action_bar_text_btn);
        // The two typed fields are stored on the server as position and homeAddress.
        waitUntil(() -> enrolment("101").has("moreInfo"));
        JsonObject info = enrolment("101").getAsJsonObject("moreInfo");
        assertEquals("学生会干部", info.get("position").getAsString());
        assertEquals("北京市海淀区", info.get("homeAddress").getAsString());
        // Once the save succeeds, the more-info screen closes itself.
        waitUntil(more::isFinishing);
    }

    @Test
    public void pendingApplyCardShowsTheReviewSoFar() {
        // This account has a pending apply card. Tapping that card opens the review screen, not
        // the enrolment screen.
        StudentMainActivity main = main(guide("student5"));
        RecyclerView cards = fragment(main, StudentHomeFragment.class).requireView().findViewById(R.id.taskCardRecyclerView);
        waitUntil(() -> adapter(cards).getData().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(cards, 0).performClick();
        StudentApplyTaskDetailActivity review = Robolectric.buildActivity(StudentApplyTaskDetailActivity.class,
                started(StudentApplyTaskDetailActivity.class)).setup().get();
        ViewGroup log = review.findViewById(R.id.logContainer);
        // The review log is expected to show two steps. The first is the class teacher's check,
        // already passed.
        waitUntil(() -> log.getChildCount() == 2);
        assertEquals("自主实习申请: 北京某网络有限公司", ((TextView) review.findViewById(R.id.task_title)).getText().toString());
        assertEquals("班主任审核", ((TextView) log.getChildAt(0).findViewById(R.id.nameTxt)).getText().toString());
        assertEquals("已通过", ((TextView) log.getChildAt(0).findViewById(R.id.statusTxt)).getText().toString());

        // The apply's practice requirements.
        click(review, R.id.practice_request);
        PracticeRequestActivity request = Robolectric.buildActivity(PracticeRequestActivity.class,
                started(PracticeRequestActivity.class)).setup().get();
        // The sign-in section becomes visible only once the apply's requirements have loaded.
        waitUntil(() -> request.findViewById(R.id.sign_in_container).getVisibility() == View.VISIBLE);
        assertEquals("张老师", ((TextView) request.findViewById(R.id.sign_in_manager)).getText().toString());
        assertEquals("定位", ((TextView) request.findViewById(R.id.sign_in_way)).getText().toString());
    }

    // ---- S5-S9: a task's detail ----

    @Test
    public void taskTabRowOpensTheTaskDetailWithItsDocumentsAndButtons() {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2026级软件技术顶岗实习");
        assertEquals("第一组", ((TextView) detail.findViewById(R.id.groupName)).getText().toString());
        assertEquals("实习材料", detail.getDocAdapter().getData().get(0).getDocument().getName());
        assertNotNull(fragment(detail, StudentTaskControlBtnFragment.class));
        // For this task, the footer's result section is visible.
        assertEquals(View.VISIBLE, detail.getDocAdapter().getFooterLayout().findViewById(R.id.resultContainer).getVisibility());
    }

    @Test
    public void taskMenuOfARunningTaskOpensItsPracticeManual() {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2026级软件技术顶岗实习");
        View menu = fragment(detail, StudentTaskControlBtnFragment.class).requireView();
        // The window is laid out before and after opening the menu, so the menu's items have
        // bounds when they are clicked.
        layout(detail.getWindow().getDecorView());
        click(menu, R.id.control_btn);
        layout(detail.getWindow().getDecorView());
        assertEquals("实习手册", ((TextView) menu.findViewById(R.id.txt_a2)).getText().toString());
        assertEquals("签到", ((TextView) menu.findViewById(R.id.txt_a3)).getText().toString());
        click(menu, R.id.control_a2);
        Intent manual = started(StudentPracticeManualActivity.class);
        // The manual is opened for task 1, the same task id that mine(1) reads.
        assertEquals(1L, manual.getLongExtra("taskId", 0));
        StudentPracticeManualActivity screen = Robolectric.buildActivity(StudentPracticeManualActivity.class, manual).setup().get();
        assertEquals("实习手册", ((TextView) screen.findViewById(R.id.tv_actionbar_title)).getText().toString());
        // The task's manual entries load into its list.
        waitUntil(() -> adapter(screen.findViewById(R.id.recyclerView)).getData().size() > 0);
    }

    @Test
    public void companyFormIsStoredAndShownInTheTask() {
        StudentMainActivity main = main(guide("student1"));
        StudentTaskDetailActivity detail = openTask(main, "2026暑期认识实习");
        // The form shows for a task whose company has not been filled in yet.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fillFormContainer).getVisibility());
        type(detail, R.id.fillFromCompanyName, "北京某软件有限公司");
        type(detail, R.id.fillFormJob, "测试工程师");
        type(detail, R.id.fillFormAddress, "北京市海淀区西二旗");
        type(detail, R.id.fillFormContact, "吴经理");
        type(detail, R.id.fillFormContactTel, "01061234567");
        type(detail, R.id.salaryConfig, "5000");
        click(detail, R.id.fillFormSubmit);
        // The detail screen closes once the server accepts the form. The form is stored in the
        // student's row of task 3.
        waitUntil(detail::isFinishing);
        assertEquals("北京某软件有限公司", mine(3).getAsJsonObject("form").get("companyName").getAsString());

        // The task is reopened from the same main screen. The company now shows as stored text,
        // and the form is hidden.
        StudentTaskDetailActivity again = openTask(main, "2026暑期认识实习");
        assertEquals("北京某软件有限公司", ((TextView) again.findViewById(R.id.companyName)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.fillFormContainer).getVisibility());
    }

    @Test
    public void companyFormWithoutAnAddressIsNotSent() {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2026暑期认识实习");
        type(detail, R.id.fillFromCompanyName, "北京某软件有限公司");
        // Only the company name is filled in. The address check stops the send with a toast, and
        // the screen stays open.
        click(detail, R.id.fillFormSubmit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请填写实习点地址", latestToast());
        assertFalse(detail.isFinishing());
        // Either the student has no row for task 3 yet, or the row has no form.
        assertTrue(mine(3) == null || !mine(3).has("form"));
    }

    @Test
    public void resultFileIsUploadedHandedInAndServed() throws Exception {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2026级软件技术顶岗实习");
        RecyclerView results = detail.getDocAdapter().getFooterLayout().findViewById(R.id.resultRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the first result slot opens a dialog. Its document choice starts the file picker
        // for a result.
        row(results, 0).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pickDoc);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // A small PDF-like file is written to the app's cache directory. Its path goes back to the
        // screen as the picker's result.
        File report = new File(app().getCacheDir(), "实习报告.pdf");
        Files.write(report.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, report.getPath()));
        // Uploaded, the file fills its slot.
        waitUntil(() -> detail.getResultAdapterData().stream()
                .anyMatch(f -> f instanceof UploadFile && ((UploadFile) f).getUploadResource() != null));

        // The submit button is tapped after scrolling to the footer, as a user would.
        click(footer(detail), R.id.submitResult);
        waitUntil(() -> mine(1) != null && mine(1).getAsJsonObject("attaches").has("INTERNSHIP_RESULT"));
        // The newest uploads row is taken to be this file. Its id must be the one listed under
        // INTERNSHIP_RESULT, and the server must serve back the exact bytes written.
        JsonObject upload = server.table("uploads").get(server.table("uploads").size() - 1).getAsJsonObject();
        assertEquals(upload.get("id").getAsString(), mine(1).getAsJsonObject("attaches").getAsJsonArray("INTERNSHIP_RESULT").get(0).getAsString());
        assertEquals("实习报告.pdf", upload.get("resName").getAsString());
        assertEquals("%PDF-1.4 report", http("GET", upload.get("resPath").getAsString(), null));
    }

    @Test
    public void handedInDocumentOpensInTheUploadPreview() throws Exception {
        StudentMainActivity main = main(guide("student1"));
        StudentTaskDetailActivity detail = openTask(main, "2026级软件技术顶岗实习");
        RecyclerView docs = detail.findViewById(R.id.documentRecyclerView);
        // Row 1 of the documents list holds upload slots of its own.
        View doc = row(docs, 1);
        RecyclerView slots = doc.findViewById(R.id.uploadDocRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(slots, 0).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pickDoc);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        File contract = new File(app().getCacheDir(), "三方协议.pdf");
        Files.write(contract.toPath(), "%PDF-1.4 contract".getBytes(StandardCharsets.UTF_8));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, contract.getPath()));
        waitUntil(() -> adapter(slots).getData().stream()
                .anyMatch(f -> f instanceof UploadFile && ((UploadFile) f).getUploadResource() != null));
        // The document row is fetched again before submitting, because binding may have replaced
        // the earlier view.
        click(row(docs, 1), R.id.submit);
        waitUntil(() -> mine(1) != null && mine(1).getAsJsonObject("attaches").has("INTERNSHIP_DOC"));

        // Opened again, the document's handed-in files stand as one tile that opens the preview.
        StudentTaskDetailActivity again = openTask(main, "2026级软件技术顶岗实习");
        RecyclerView handedIn = row(again.findViewById(R.id.documentRecyclerView), 1).findViewById(R.id.uploadDocRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(handedIn, 0).performClick();
        UploadPreviewActivity preview = Robolectric.buildActivity(UploadPreviewActivity.class,
                started(UploadPreviewActivity.class)).setup().get();
        // The preview receives a single fragment. That fragment's KEY_DATA argument is the
        // uploaded file, named as picked.
        assertEquals(1, preview.getFragments().size());
        UploadFile shown = (UploadFile) preview.getFragments().get(0).requireArguments().getSerializable("KEY_DATA");
        assertEquals("三方协议.pdf", shown.getUploadResource().getResName());
    }

    @Test
    public void companyScoreSheetIsSentAndThenLocked() {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2026级软件技术顶岗实习");
        View footer = detail.getDocAdapter().getFooterLayout();
        // The box opens with the score's answer, the button works once the task's own answer is bound.
        waitUntil(() -> footer.findViewById(R.id.scoreEdit).isEnabled() && footer.findViewById(R.id.submitScore).hasOnClickListeners());
        type(footer, R.id.scoreEdit, "92");
        // The score is posted from the scrolled footer. Once the server holds it, the box is
        // disabled.
        click(footer(detail), R.id.submitScore);
        waitUntil(() -> mine(1) != null && mine(1).has("score"));
        assertEquals(92, mine(1).getAsJsonObject("score").get("score").getAsInt());
        waitUntil(() -> !footer.findViewById(R.id.scoreEdit).isEnabled());
    }

    @Test
    public void securityProtocolIsSignedWithTheDrawnSignature() throws Exception {
        StudentTaskDetailActivity detail = openTask(main(guide("student1")), "2027春季跟岗实习");
        StudentSecurityProtocolFragment protocol = fragment(detail, StudentSecurityProtocolFragment.class);
        View view = protocol.requireView();
        click(view, R.id.signBtn);
        View pad = view.findViewById(R.id.signaturePad);
        // The pad needs bounds before touches, otherwise the stroke's coordinates fall outside it.
        layout(detail.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // The four points become one stroke. The first is DOWN, the last is UP and the middle two
        // are MOVE, each 30 ms apart. For example, point 3 is UP at (260,140) at t+90.
        float[][] stroke = {{40, 40}, {120, 90}, {200, 60}, {260, 140}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30L, action, stroke[i][0], stroke[i][1], 0));
        }
        // OK accepts the drawn signature. Submit then asks in an alert, whose positive button
        // sends it.
        click(view, R.id.okBtn);
        click(view, R.id.submitBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mine(2) != null && mine(2).has("protocol"));
        JsonObject upload = server.table("uploads").get(server.table("uploads").size() - 1).getAsJsonObject();
        assertEquals(upload.get("id").getAsString(), mine(2).getAsJsonObject("protocol").get("resourceId").getAsString());
        // The stored file must start with the PNG signature. Read as UTF-8 text, its first byte,
        // 0x89, becomes U+FFFD.
        assertTrue(http("GET", upload.get("resPath").getAsString(), null).startsWith("\uFFFDPNG"));
        // Signing leaves the protocol fragment out of the main content area.
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.main_content) == null
                || !(detail.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof StudentSecurityProtocolFragment));
    }
}
