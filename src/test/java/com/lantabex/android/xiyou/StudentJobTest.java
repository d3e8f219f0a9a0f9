/*
 * Robolectric tests that drive the student's job screens of the app end to end. Each test signs in
 * through `studentMain`, then taps through the Job and Me tabs, the position and company lists,
 * and the detail, apply, search and favourites screens. It checks both what the views show and
 * what the server keeps, read back through `serverList`. The helpers build each screen from the
 * intent the app started, idle the main looper around every tap, and lay lists out at a fixed size
 * so that RecyclerView rows exist. They poll with `waitUntil` and `waitFor` until asynchronous
 * loads settle. `login`, `started`, `click`, `type`, `http`, `callsEnded` and `waitUntil` are
 * inherited, not defined here.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.app.helper.XiYouHelper;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.lantabex.android.xiyou.student.CollectCompanyFragment;
import com.lantabex.android.xiyou.student.CollectPositionFragment;
import com.lantabex.android.xiyou.student.CompanyDetailActivity;
import com.lantabex.android.xiyou.student.CompanyInfoFragment;
import com.lantabex.android.xiyou.student.JobAppliedActivity;
import com.lantabex.android.xiyou.student.JobApplyActivity;
import com.lantabex.android.xiyou.student.JobPublisherActivity;
import com.lantabex.android.xiyou.student.JobSearchActivity;
import com.lantabex.android.xiyou.student.MyCollectActivity;
import com.lantabex.android.xiyou.student.MyJobActivity;
import com.lantabex.android.xiyou.student.MyJobFragment;
import com.lantabex.android.xiyou.student.PositionDetailActivity;
import com.lantabex.android.xiyou.student.PositionFragment;
import com.lantabex.android.xiyou.student.Position;
import com.lantabex.android.xiyou.student.SearchHistoryFragment;
import com.lantabex.android.xiyou.student.StudentJobFragment;
import com.lantabex.android.xiyou.student.WebViewActivity;
import com.lantabex.android.xiyou.teacher.School;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The student's job market, from the Job and Me tabs through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobTest extends AppTest {

    /** Logs in and passes the first-run guide to the student's main screen. */
    private static StudentMainActivity studentMain(String account) {
        // Every account these tests use shares this password. The guide must be passed before the
        // main screen's intent exists.
        login(account, "pass1234");
        started(StudentGuideActivity.class);
        // The guide is built without its intent. Only the main screen below is built from the
        // intent the skip produced, so any extras that intent carries reach the activity.
        StudentGuideActivity guide = Robolectric.buildActivity(StudentGuideActivity.class).setup().get();
        click(guide, R.id.skipBtn);
        Intent main = started(StudentMainActivity.class);
        return Robolectric.buildActivity(StudentMainActivity.class, main).setup().get();
    }

    /** Taps the main screen's tab at the index and answers its fragment once it has a view. */
    private static Fragment tab(StudentMainActivity main, int index) {
        TabHost host = main.findViewById(R.id.tabhost);
        tap(host.getTabWidget().getChildTabViewAt(index));
        // A one-element array lets the polling lambda hand its result out, since a lambda can only
        // capture effectively final locals.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            // The fragment is looked up by the current tab's tag, which only changes once the tap
            // has been handled. Polling covers the fragment being attached and given a view on a
            // later looper pass.
            found[0] = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
            return found[0] != null && found[0].getView() != null;
        });
        return found[0];
    }

    private static void tap(View view) {
        // Idling a second first lets earlier posted work finish, so the click lands on a settled
        // screen. The short idle afterwards runs whatever the click posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Measures and lays the view out as on a tall screen, so each of its rows has a view. */
    private static void layOut(View view) {
        // Both specs are EXACTLY, so the list gets a 480 by 4000 box whatever its layout params
        // say. The large height makes the layout bind many rows. In a short box, rows below the
        // fold would have no holder and `row()` would fail.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** Lays the list out as on a screen and answers the row at the adapter position. */
    private static View row(RecyclerView list, int position) {
        layOut(list);
        // `findViewHolderForAdapterPosition` answers null for a row that was not laid out, so this
        // throws a NullPointerException instead. Positions here are adapter positions, which count
        // any header row, while `count()` does not.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at the adapter position (or its view of the id) as laid out at that moment. */
    private static void tapRow(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows of data a list's adapter holds (without its header, footer or load-more row). */
    private static int count(RecyclerView list) {
        // Any adapter that is not a BaseQuickAdapter fails here with a ClassCastException.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The content of the popup shown last. */
    private static View popup() {
        // Only the most recently shown popup is reachable. It is laid out so the city and salary
        // lists inside it bind their rows before they are read or tapped.
        View content = shadowOf(app()).getLatestPopupWindow().getContentView();
        layOut(content);
        return content;
    }

    /** Waits until the value is the expected one; fails showing the last value otherwise. */
    private static <T> void waitFor(T expected, java.util.function.Supplier<T> actual) {
        try {
            // `waitUntil` signals a timeout with an AssertionError. Catching it and comparing once
            // more makes the failure report the expected value next to the last actual one. If the
            // value arrives just in time for that final read, the test passes.
            waitUntil(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    /** The job names a position list shows, once its view is laid out. */
    private static List<String> names(PositionFragment list) {
        // The names come from the adapter's data, not from the bound views, so rows below the fold
        // still count. Laying out and idling 50 ms lets the list deliver pending updates before
        // the read. A list with no data answers an empty list.
        RecyclerView view = list.requireView().findViewById(R.id.recyclerView);
        layOut(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        for (Position p : list.getAdapter().getData()) names.add(p.getJobName());
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The signed-in student's list from the server, as another client would read it. */
    private static String serverList(String route) throws java.io.IOException {
        // The request asks for page 1 of 20 items, so only the first twenty entries can be
        // checked. The current user's token makes the server answer for the signed-in student.
        return http("POST", "api/" + route + "?pageNo=1&pageSize=20", UserHelper.INSTANCE.getUser().getToken());
    }

    /** The fragment of the class the screen shows, once it has a view. */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        waitUntil(() -> {
            // The list is cleared on every poll because the lambda runs repeatedly. Without
            // clearing, stale matches would pile up.
            found.clear();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            }
            return !found.isEmpty();
        });
        // When several fragments of the class have views, the last one the manager lists is taken.
        // This picks the newer list after a search is run again.
        return found.get(found.size() - 1);
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Text set through the toast's own text is preferred. Only toasts without it are searched
        // for their first TextView.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return toast.getView() == null ? null : firstText(toast.getView());
    }

    /**
     * Walks the tree depth first in child order and answers the first TextView's text. It answers
     * null when the tree holds no TextView.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String found = firstText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The student's Job tab, once its pages are set. */
    private static StudentJobFragment jobTab(StudentMainActivity main) {
        // Index 1 of the tab widget is the Job tab. The pager's adapter is set after the fragment
        // has a view, so page titles and the position fragments are only usable once it exists.
        StudentJobFragment jobs = (StudentJobFragment) tab(main, 1);
        ViewPager pager = jobs.requireView().findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        return jobs;
    }

    /** The Job tab's position list of student1's school (it has no campus jobs), once loaded. */
    private static PositionFragment positions() {
        // student1's school has no campus jobs, so the second position fragment holds the list.
        // The wait pins the unfiltered list of three jobs, in this order, before any test filters
        // or taps it.
        PositionFragment social = jobTab(studentMain("student1")).getPositionFragment2();
        waitUntil(() -> social.getView() != null);
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生", "生产线储备干部"), () -> names(social));
        return social;
    }

    /** Taps the position list's row and answers the detail screen it opens. */
    private static PositionDetailActivity detail(PositionFragment list, int position) {
        // 0 taps the whole row, which opens the detail screen for the job at that position.
        tapRow(list.requireView().findViewById(R.id.recyclerView), position, 0);
        PositionDetailActivity detail = Robolectric.buildActivity(PositionDetailActivity.class,
                started(PositionDetailActivity.class)).setup().get();
        // The favourite label contains the same word whether it offers to add or to remove. Any
        // label containing it therefore means the job has loaded, without assuming its state.
        waitUntil(() -> text(detail, R.id.collect_txt).contains("收藏"));
        return detail;
    }

    /** The apply screen the detail's apply button opens, once the student's record is shown. */
    private static JobApplyActivity applyScreen(PositionDetailActivity detail) {
        tap(detail.findViewById(R.id.apply_job));
        JobApplyActivity apply = Robolectric.buildActivity(JobApplyActivity.class, started(JobApplyActivity.class)).setup().get();
        // The class line is filled from the student's record, so seeing it means the apply screen
        // finished loading.
        waitUntil(() -> "2019级软件技术1班".equals(text(apply, R.id.clazz)));
        return apply;
    }

    /** The Me tab's entry, tapped; answers the screen it starts. */
    private static <T extends Activity> T meEntry(int entry, Class<T> screen) {
        // Index 4 is the Me tab. Each call signs in afresh as student1.
        Fragment me = tab(studentMain("student1"), 4);
        tap(me.requireView().findViewById(entry));
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    @Test
    public void jobTabListsPositionsAndTheCitySalaryAndMoreFiltersNarrowThem() throws Exception {
        StudentJobFragment jobs = jobTab(studentMain("student1"));
        ViewPager pager = jobs.requireView().findViewById(R.id.view_pager);
        // The school has no campus jobs: its positions and its companies.
        assertEquals("职位", pager.getAdapter().getPageTitle(0));
        // These titles belong to a school without campus jobs. A school with them titles its pages
        // differently, as the next test shows.
        assertEquals("公司", pager.getAdapter().getPageTitle(1));
        PositionFragment social = jobs.getPositionFragment2();
        waitUntil(() -> social.getView() != null);
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生", "生产线储备干部"), () -> names(social));

        // City: 北京市 among the hot cities.
        tap(social.requireView().findViewById(R.id.city));
        RecyclerView hot = popup().findViewById(R.id.hot_city_recyclerView);
        // The hot-city list holds two cities, and row 0 is the one the comment above names.
        // Choosing it drops the third job, which is not in that city.
        waitUntil(() -> count(hot) == 2);
        tapRow(hot, 0, 0);
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生"), () -> names(social));
        assertEquals("北京市", text(social.requireView(), R.id.city_name));

        // Salary: 4000~5999 a month.
        tap(social.requireView().findViewById(R.id.salary));
        View salary = popup();
        RecyclerView units = salary.findViewById(R.id.a_recyclerView);
        // The first salary column has four rows. Row 3 there and row 2 in the second column
        // together pick the range the comment above gives.
        waitUntil(() -> count(units) == 4);
        tapRow(units, 3, 0);
        tapRow(salary.findViewById(R.id.b_recyclerView), 2, 0);
        // The same rows as before: the answer must come before the next filter's, not after it.
        callsEnded();
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生"), () -> names(social));

        // More: companies of 500-999 people (none in Beijing), then the filter is reset.
        tap(social.requireView().findViewById(R.id.more));
        View more = popup();
        tap(more.findViewById(R.id.scale_4));
        tap(more.findViewById(R.id.ok));
        // With both the city and the scale filter set, no position matches, so the list must empty
        // out.
        waitFor(new ArrayList<String>(), () -> names(social));
        tap(social.requireView().findViewById(R.id.more));
        tap(popup().findViewById(R.id.reset));
        // Reset clears only the More filter. The city filter stays set, so the two jobs of that
        // city come back, not all three.
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生"), () -> names(social));
    }

    @Test
    public void schoolWithCampusJobsShowsCampusAndSocialPositions() {
        // student7's school does have campus jobs, so the first page is the campus list and the
        // second the social one.
        StudentJobFragment jobs = jobTab(studentMain("student7"));
        ViewPager pager = jobs.requireView().findViewById(R.id.view_pager);
        assertEquals("校招", pager.getAdapter().getPageTitle(0));
        assertEquals("社招", pager.getAdapter().getPageTitle(1));
        PositionFragment campus = jobs.getPositionFragment1();
        waitUntil(() -> campus.getView() != null);
        waitFor(Arrays.asList("外贸业务员(校招)"), () -> names(campus));
        // The tap goes to the tab view that holds the title, where a user's touch would land, to
        // switch the pager to its second page.
        tap((View) ((SlidingTabLayout) jobs.requireView().findViewById(R.id.tab_layout)).getTitleView(1).getParent());
        PositionFragment social = jobs.getPositionFragment2();
        waitUntil(() -> social.getView() != null);
        waitFor(new ArrayList<String>(), () -> names(social));
    }

    @Test
    public void positionDetailShowsTheJobAndFavouritesIt() throws Exception {
        // Row 1 is the second job of the three-job list that `positions()` waits for.
        PositionDetailActivity detail = detail(positions(), 1);
        waitFor("收藏", () -> text(detail, R.id.collect_txt));
        assertEquals("软件测试实习生", text(detail, R.id.job_title));
        assertEquals("3000~4500元 / 月", text(detail, R.id.salary));
        assertEquals("去投递", text(detail, R.id.apply_job));
        // Tapping favourites the job. The label flips once the server has answered, and the
        // server's favourites list must then hold it.
        tap(detail.findViewById(R.id.collect));
        waitFor("取消收藏", () -> text(detail, R.id.collect_txt));
        assertTrue(serverList("listCollectJob").contains("软件测试实习生"));
    }

    @Test
    public void applyingWithAnUploadedFileStoresTheApplication() throws Exception {
        JobApplyActivity apply = applyScreen(detail(positions(), 1));
        type(apply, R.id.content, "熟悉测试流程");
        tap(apply.findViewById(R.id.upload_file));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pickDoc));
        // The upload dialog's document choice starts the file picker for a result. Its intent is
        // taken so the result can be sent back to the same request.
        Intent picker = shadowOf(apply).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // A real temporary file holding a short PDF header stands in for the picked document. Only
        // its path is handed back through the picker's result extra.
        java.io.File resume = java.io.File.createTempFile("resume", ".pdf");
        java.nio.file.Files.write(resume.toPath(), "%PDF-1.4 resume".getBytes("UTF-8"));
        shadowOf(apply).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, resume.getPath()));
        // The file name shown is built from the student's name, not from the temporary file's own
        // name.
        waitFor("王小明的简历", () -> text(apply, R.id.file_name));
        tap(apply.findViewById(R.id.apply));
        // Without an email on file the app offers to bind one once it is sent.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        String mine = serverList("listMyJob");
        assertTrue(mine, mine.contains("软件测试实习生"));
    }

    @Test
    public void applyingAsksForAnIntroductionAndAResumeThenTakesTheOnlineResume() throws Exception {
        XiYouHelper.INSTANCE.setSchool(new School(1L, null)); // chosen at the start; it uses online resumes
        PositionDetailActivity detail = detail(positions(), 1);
        JobApplyActivity apply = applyScreen(detail);
        waitUntil(() -> apply.findViewById(R.id.onlineResume).getVisibility() == View.VISIBLE);
        tap(apply.findViewById(R.id.apply));
        // The checks run in a fixed order: an empty introduction is reported before a missing
        // resume.
        assertEquals("请填写个人介绍", latestToast());
        type(apply, R.id.content, "熟悉测试流程");
        tap(apply.findViewById(R.id.apply));
        assertEquals("请提交简历", latestToast());
        // Neither failed attempt reaches the server.
        assertFalse(serverList("listMyJob").contains("软件测试实习生"));

        // The online resume is 80% complete: the app asks before sending it.
        click(apply, R.id.onlineResumeContainer);
        tap(apply.findViewById(R.id.apply));
        // The confirmation dialog must be an AppCompat AlertDialog. Its positive button confirms
        // sending the partly complete online resume.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closing is the sign that the answer was handled.
        waitUntil(() -> ShadowDialog.getLatestDialog() != ask);
        assertTrue(serverList("listMyJob").contains("软件测试实习生"));
        // The detail screen, still open behind the apply screen, updates its button once the
        // application has been sent.
        waitFor("已提交", () -> text(detail, R.id.apply_job));
    }

    @Test
    public void meTabOpensTheStudentsOnlineResumePage() throws Exception {
        XiYouHelper.INSTANCE.setSchool(new School(1L, null)); // chosen at the start; it uses online resumes
        Fragment me = tab(studentMain("student1"), 4);
        tap(me.requireView().findViewById(R.id.onlineResumeContainer));
        Intent page = started(WebViewActivity.class);
        // The pattern captures the path from the resume page onward and drops what precedes it.
        // `http` then fetches that path itself, so the test checks that the link's code resolves
        // to this student's page.
        Matcher url = Pattern.compile("/(h5/resume\\?code=\\w+)").matcher(page.getStringExtra("url"));
        assertTrue(page.getStringExtra("url"), url.find());
        String html = http("GET", url.group(1), null);
        assertTrue(html, html.contains("王小明的在线简历") && html.contains("完成度80%"));
    }

    @Test
    public void positionRowShowsItsPublisherWhoseAvatarOpensThePublisher() {
        RecyclerView list = positions().requireView().findViewById(R.id.recyclerView);
        // Row 1's publisher line joins the department and the job title with a middle dot.
        assertEquals("人事部 · 招聘专员", text(row(list, 1), R.id.name_and_position));
        tapRow(list, 1, R.id.avatar);
        Intent publisher = started(JobPublisherActivity.class);
        // The publisher's id travels as a String extra, so `getStringExtra` is needed. A long
        // extra would read as null here.
        assertEquals("9101", publisher.getStringExtra("id"));
        // Building the screen from that intent checks that it starts without throwing.
        Robolectric.buildActivity(JobPublisherActivity.class, publisher).setup();
    }

    @Test
    public void companiesListOpensACompanyWithItsInfoAndJobsAndFavouritesIt() throws Exception {
        StudentJobFragment jobs = jobTab(studentMain("student1"));
        tap((View) ((SlidingTabLayout) jobs.requireView().findViewById(R.id.tab_layout)).getTitleView(1).getParent());
        RecyclerView list = jobs.getCompanyFragment().requireView().findViewById(R.id.recyclerView);
        // The company page of the Job tab lists two companies before any filter is applied.
        waitUntil(() -> count(list) == 2);
        assertEquals("某科技", text(row(list, 0), R.id.name));
        tapRow(list, 0, 0);
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class,
                started(CompanyDetailActivity.class)).setup().get();
        waitFor("北京某科技有限公司", () -> text(company, R.id.full_name));
        // The info fragment is found among the company screen's fragments once it has a view. Its
        // description comes from the company's record.
        assertEquals("一家软件开发企业", text(shown(company, CompanyInfoFragment.class).requireView(), R.id.description));
        SlidingTabLayout tabs = company.findViewById(R.id.tab_layout);
        // The second tab's title carries the company's job count, so it changes to the expected
        // value only after the jobs have loaded.
        waitFor("招聘职位(2)", () -> tabs.getTitleView(1).getText().toString());
        PositionFragment companyJobs = shown(company, PositionFragment.class);
        waitFor(Arrays.asList("前端开发实习生", "软件测试实习生"), () -> names(companyJobs));

        tap(company.findViewById(R.id.collect));
        // The favourite button's selected state is the only sign on screen that favouriting
        // succeeded.
        waitUntil(() -> company.findViewById(R.id.collect).isSelected());
        assertTrue(serverList("listCollectCompany").contains("北京某科技有限公司"));
    }

    @Test
    public void companiesOfAHotCityAreFound() {
        StudentJobFragment jobs = jobTab(studentMain("student1"));
        tap((View) ((SlidingTabLayout) jobs.requireView().findViewById(R.id.tab_layout)).getTitleView(1).getParent());
        View companies = jobs.getCompanyFragment().requireView();
        RecyclerView list = companies.findViewById(R.id.recyclerView);
        waitUntil(() -> count(list) == 2);
        // City: 北京市 among the hot cities.
        tap(companies.findViewById(R.id.city));
        RecyclerView hot = popup().findViewById(R.id.hot_city_recyclerView);
        waitUntil(() -> count(hot) == 2);
        tapRow(hot, 0, 0);
        assertEquals("北京市", text(companies, R.id.city_name));
        // Choosing the city keeps one of the two companies.
        waitUntil(() -> count(list) == 1);
        assertEquals("某科技", text(row(list, 0), R.id.name));
    }

    @Test
    public void companysHotJobRowOpensTheCompanyOnItsJobs() {
        StudentJobFragment jobs = jobTab(studentMain("student1"));
        tap((View) ((SlidingTabLayout) jobs.requireView().findViewById(R.id.tab_layout)).getTitleView(1).getParent());
        RecyclerView list = jobs.getCompanyFragment().requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> count(list) == 2);
        // `click` goes to the hot-job area inside row 0 rather than the row itself. That opens the
        // company screen asking for its jobs tab.
        click(row(list, 0), R.id.job_container);
        // The extra defaults to false here, so a missing extra fails the test as well as a false
        // one.
        assertTrue(started(CompanyDetailActivity.class).getBooleanExtra("showJobs", false));
    }

    @Test
    public void searchFindsPositionsByKeywordAndKeepsTheKeywordInItsHistory() {
        StudentJobFragment jobs = jobTab(studentMain("student1"));
        tap(jobs.requireView().findViewById(R.id.search));
        JobSearchActivity search = Robolectric.buildActivity(JobSearchActivity.class, started(JobSearchActivity.class)).setup().get();
        type(search, R.id.keyword, "测试");
        tap(search.findViewById(R.id.search));
        PositionFragment found = shown(search, PositionFragment.class);
        // Only the second job's name contains the keyword.
        waitFor(Arrays.asList("软件测试实习生"), () -> names(found));

        // Back on the history, the keyword is there and searches again.
        tap(search.findViewById(R.id.back_view));
        RecyclerView history = shown(search, SearchHistoryFragment.class).requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> count(history) == 1);
        assertEquals("测试", text(row(history, 0), R.id.name));
        // Tapping a history row runs the search again, and a new position fragment replaces the
        // history.
        tapRow(history, 0, 0);
        PositionFragment again = shown(search, PositionFragment.class);
        waitFor(Arrays.asList("软件测试实习生"), () -> names(again));
    }

    @Test
    public void myApplicationsShowTheirStatusAndTheInterviewInvitation() {
        MyJobActivity mine = meEntry(R.id.job_container, MyJobActivity.class);
        // This is only a fallback. The loop below replaces it with the fragment whose arguments
        // carry no status, which is the unfiltered list of all applications.
        MyJobFragment all = shown(mine, MyJobFragment.class);
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyJobFragment && f.getArguments().get("status") == null) all = (MyJobFragment) f;
        }
        RecyclerView list = all.requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("前端开发实习生", text(row, R.id.title));
        // The application in row 0 has an interview invitation, so its row shows the interview
        // marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.interview).getVisibility());
        tapRow(list, 0, 0);
        JobAppliedActivity applied = Robolectric.buildActivity(JobAppliedActivity.class, started(JobAppliedActivity.class)).setup().get();
        waitFor("人事部向你发来了面试邀请", () -> text(applied, R.id.name));
        assertEquals("刘经理", text(applied, R.id.contactName));
        assertEquals(View.VISIBLE, applied.findViewById(R.id.interview).getVisibility());
    }

    @Test
    public void favouritesListJobsAndCompaniesAndDropThem() throws Exception {
        MyCollectActivity collects = meEntry(R.id.collect_container, MyCollectActivity.class);
        CollectPositionFragment jobs = collects.getPositionFragment();
        waitUntil(() -> jobs.getView() != null);
        RecyclerView jobList = jobs.requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> count(jobList) == 1);
        assertEquals("生产线储备干部", text(row(jobList, 0), R.id.title));
        // The tap goes to the row's `bottom_wrapper` view, not the row, and that drops the job
        // from the favourites.
        tapRow(jobList, 0, R.id.bottom_wrapper);
        // `isEmpty` is polled until the removal is reflected in the fragment.
        waitUntil(jobs::isEmpty);
        assertFalse(serverList("listCollectJob").contains("生产线储备干部"));

        // The companies' page: "清空" drops them all.
        CollectCompanyFragment companies = collects.getCompanyFragment();
        tap((View) ((SlidingTabLayout) collects.findViewById(R.id.tab_layout)).getTitleView(1).getParent());
        waitUntil(() -> companies.getView() != null);
        RecyclerView companyList = companies.requireView().findViewById(R.id.recyclerView);
        waitUntil(() -> count(companyList) == 1);
        assertEquals("某制造", text(row(companyList, 0), R.id.name));
        tap(collects.findViewById(R.id.action_bar_text_btn));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(companies::isEmpty);
        assertFalse(serverList("listCollectCompany").contains("合肥某制造有限公司"));
    }
}
