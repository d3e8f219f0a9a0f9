package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.student.activity.StudentAqjyActivity;
import com.elvavio.android.student.activity.StudentEssayDetailActivity;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentMyPracticeManualActivity;
import com.elvavio.android.student.activity.StudentWatchVideoActivity;
import com.elvavio.android.student.model.Aqjy;
import com.elvavio.android.student.model.MyPracticeManual;
import com.elvavio.android.student.widget.VideoPlayer;
import com.lantabex.android.xiyou.student.StudentMyEssayActivity;
import com.lantabex.android.xiyou.student.StudentWriteEssayActivity;
import com.lantabex.android.xiyou.teacher.Essay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import jp.wasabeef.richeditor.RichEditor;

/** Issue 14: the student's manuals, essays, safety education, job reports and practice points. */
@RunWith(RobolectricTestRunner.class)
public class StudentEssayTest extends AppTest {

    /** Logs student1 in, opens the main screen and taps the tab (0 home, 4 me); answers the tab's view. */
    private static View tab(int index) {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        TabHost host = main.findViewById(R.id.tabhost);
        // The home tab shows first; the student waits for its task card and feed.
        View home = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).requireView();
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.taskCardRecyclerView)).getAdapter().getItemCount() > 0
                && adapter(home).getData().size() > 0);
        host.getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        return fragment.requireView();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The list's row at the given adapter position, laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(View root) {
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static String get(String path) throws Exception {
        return http("GET", "api/" + path, UserHelper.INSTANCE.getUser().getToken());
    }

    /** From the me tab to the list of the student's journals. */
    private static StudentMyEssayActivity myJournals() {
        click(tab(4), R.id.manualContainer);
        StudentMyPracticeManualActivity manuals = open(StudentMyPracticeManualActivity.class);
        BaseQuickAdapter<MyPracticeManual, ?> kinds = adapter(manuals.getWindow().getDecorView());
        waitUntil(() -> kinds.getData().size() == 2);
        assertEquals("实习日志", kinds.getData().get(0).getManualName());
        assertEquals(2, kinds.getData().get(0).getManualCount());
        row(manuals.findViewById(R.id.recyclerView), 0).performClick();
        return open(StudentMyEssayActivity.class);
    }

    @Test
    public void myManualsByKindListTheEntriesAndADraftIsDeleted() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        BaseQuickAdapter<Essay, ?> essays = adapter(journals.getWindow().getDecorView());
        waitUntil(() -> essays.getData().size() == 2);
        assertEquals(Essay.STATUS_DRAFT, (int) essays.getData().get(0).getStatus());
        row(journals.findViewById(R.id.recyclerView), essays.getHeaderLayoutCount()).findViewById(R.id.bottom_wrapper).performClick();
        waitUntil(() -> essays.getData().size() == 1);
        assertFalse(get("listMyManual?pluginKey=JOURNAL").contains("\"id\":84"));
    }

    @Test
    public void journalWrittenFromTheTemplateIsSubmittedForToday() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        RichEditor editor = write.findViewById(R.id.essayContent);
        waitUntil(() -> editor.getHtml() != null && editor.getHtml().contains("今日工作内容"));
        // What the student types reaches the app through the editor page's callback address.
        String html = "<p>今日工作内容：编写接口测试用例</p>";
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        String today = ((TextView) write.findViewById(R.id.commitTime)).getText().toString();
        click(write, R.id.action_bar_text_btn);
        waitUntil(write::isFinishing);
        String mine = get("listMyManual?pluginKey=JOURNAL&taskId=1");
        assertTrue(mine, mine.contains("编写接口测试用例") && mine.contains("\"commitTime\":\"" + today));
    }

    @Test
    public void journalCalendarRefusesADayBeforeTheTask() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        TextView commitTime = write.findViewById(R.id.commitTime);
        waitUntil(() -> commitTime.getText().length() > 0);
        String today = commitTime.getText().toString();
        click(write, R.id.timeSpinner);
        // The task runs from 2026-09-01: a day in August cannot be chosen.
        com.haibin.calendarview.CalendarView calendar = write.findViewById(R.id.calendarView);
        calendar.scrollToCalendar(2026, 8, 15);
        click(write, R.id.confirmBtn);
        assertEquals(today, commitTime.getText().toString());
        // Nor does the server take a journal for that day.
        String answer = http("POST", "api/submitJournal?taskId=1&html=x&commitTime=1786752000000", UserHelper.INSTANCE.getUser().getToken());
        assertTrue(answer, answer.contains("日期不在任务时间内"));
    }

    @Test
    public void excellentEssayFromTheHomeFeedIsLikedCommentedAndShared() throws Exception {
        View home = tab(0);
        BaseQuickAdapter<Essay, ?> feed = adapter(home);
        waitUntil(() -> feed.getData().size() == 2);
        int index = feed.getData().get(0).getId() == 81 ? 0 : 1;
        View item = row(home.findViewById(R.id.recyclerView), index + feed.getHeaderLayoutCount());
        ((SwipeLayout) item.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        StudentEssayDetailActivity detail = open(StudentEssayDetailActivity.class);

        click(detail, R.id.like_btn);
        waitUntil(() -> "4".equals(((TextView) detail.findViewById(R.id.like_text)).getText().toString()));
        assertTrue(get("countLike?refId=81").contains("\"data\":4"));

        type(detail, R.id.review, "写得很好");
        click(detail, R.id.send);
        BaseQuickAdapter<?, ?> comments = adapter(detail.getWindow().getDecorView());
        waitUntil(() -> !comments.getData().isEmpty());
        assertTrue(get("listComment?refId=81").contains("写得很好"));

        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        click(detail, R.id.share);
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        Intent sent = nextStartedActivity();
        while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) sent = nextStartedActivity();
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String url = text.substring(text.indexOf("http"));
        assertTrue(http("GET", url.substring(url.indexOf("/", 8) + 1), null).contains("实习第一周"));
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** From the home screen to the safety-education list, its only item opened. */
    private static StudentAqjyActivity safety() {
        click(tab(0), R.id.aqjyEntrance);
        StudentAqjyActivity screen = open(StudentAqjyActivity.class);
        BaseQuickAdapter<Aqjy, ?> items = adapter(screen.getWindow().getDecorView());
        waitUntil(() -> items.getData().size() == 1 && items.getData().get(0).getVideos() != null);
        return screen;
    }

    @Test
    public void safetyEducationShowsItsVideosExamAndPledge() {
        StudentAqjyActivity screen = safety();
        View item = row(screen.findViewById(R.id.recyclerView), 0);
        assertEquals("2026级软件技术顶岗实习", ((TextView) item.findViewById(R.id.taskNameTxt)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) item.findViewById(R.id.videoListContainer)).getChildCount());
        assertEquals("还未答完题", ((TextView) item.findViewById(R.id.scoreTxt)).getText().toString());
        assertEquals("未签订", ((TextView) item.findViewById(R.id.signTxt)).getText().toString());
    }

    @Test
    public void safetyVideoStartAndFinishAreRecorded() throws Exception {
        StudentAqjyActivity screen = safety();
        View item = row(screen.findViewById(R.id.recyclerView), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.view.ViewGroup) item.findViewById(R.id.videoListContainer)).getChildAt(0).performClick();
        StudentWatchVideoActivity watch = open(StudentWatchVideoActivity.class);
        VideoPlayer player = watch.findViewById(R.id.player);
        // The player reports playing, then the end of the video.
        player.onStatePlaying();
        waitUntil(() -> {
            try {
                return get("secureEducationStudentDetail?id=401").contains("\"videoName\":\"实习安全须知\",\"status\":2");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        player.onAutoCompletion();
        click(watch, R.id.watchFinishBtn);
        waitUntil(() -> watch.findViewById(R.id.finishStatusTxt).getVisibility() == View.VISIBLE);
        assertTrue(get("secureEducationStudentDetail?id=401").contains("\"videoName\":\"实习安全须知\",\"status\":3"));
    }
}
