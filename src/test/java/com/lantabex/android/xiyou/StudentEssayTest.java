/*
 * Robolectric tests drive the student screens against a test server and then read the server's
 * record back. Most tests begin with tab(), which logs student1 in and switches the main screen to
 * a tab, then walk on through screens built by open(). open() builds each screen from the intent
 * that the step before it started, so a click that starts a screen must come before open is
 * called. row() lays out a RecyclerView so that a view holder exists for a position, and adapter()
 * reads the BaseQuickAdapter behind R.id.recyclerView. Screens that return a result go through
 * answer(), which passes the result back to the form by hand.
 */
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
import com.elvavio.android.student.activity.StudentMyJobsActivity;
import com.elvavio.android.student.activity.StudentMyPracticeAndCreditsScoreActivity;
import com.elvavio.android.student.activity.StudentPracticeAndCreditsApplyActivity;
import com.elvavio.android.student.activity.StudentPracticeScoreApplyDetailActivity;
import com.elvavio.android.student.activity.StudentReportJobActivity;
import com.elvavio.android.student.activity.StudentReportJobDetailActivity;
import com.elvavio.android.student.activity.StudentFillInfoActivity;
import com.elvavio.android.student.activity.StudentSelectCompanyActivity;
import com.elvavio.android.student.activity.StudentSelectIReportJobModelActivity;
import com.elvavio.android.student.fragment.StudentSecurityProtocolFragment2;
import com.elvavio.android.student.model.PracticeScore;
import com.elvavio.android.student.widget.StudentSelectScoreNodeListView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lantabex.android.xiyou.student.WebViewActivity;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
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

/** The student's manuals, essays, safety education, job reports and practice points. */
@RunWith(RobolectricTestRunner.class)
public class StudentEssayTest extends AppTest {

    /** Logs student1 in, opens the main screen and taps the tab (0 home, 4 me); answers the tab's view. */
    private static View tab(int index) {
        // Each caller of tab begins with this login, so every test that uses tab runs as student1.
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        // The main activity is built directly rather than from a started intent; setup takes it
        // through create, start and resume, so its tab fragments exist.
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        TabHost host = main.findViewById(R.id.tabhost);
        // The home tab shows first; the student waits for its task card and feed.
        View home = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag()).requireView();
        // The wait ends only when both the task card list and the feed behind R.id.recyclerView
        // hold at least one item.
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.taskCardRecyclerView)).getAdapter().getItemCount() > 0
                && adapter(home).getData().size() > 0);
        // index picks a child of the tab widget. Tests pass 0 for home and 4 for me, so the me tab
        // needs at least five tab views.
        host.getTabWidget().getChildTabViewAt(index).performClick();
        // Idling the main looper runs the posted tab change, so the current tab tag read next
        // already names the new tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(host.getCurrentTabTag());
        // requireView throws if the fragment has no view yet, so a tab that failed to switch fails
        // here and not later.
        return fragment.requireView();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // started(screen) gives the intent that the previous step started for this class. Building
        // from it lets the new screen see the extras the calling screen put in.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The list's row at the given adapter position, laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        // One second of main-looper time runs pending posts, such as adapter updates, before the
        // layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(position);
        list.measure(0, 0);
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null. The
        // tall height of 100000 lets many rows bind at once.
        list.layout(0, 0, 480, 100000);
        // The position is an adapter position, so header rows count. This is why callers add
        // getHeaderLayoutCount to a data index.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast is unchecked, so the type the caller asks for is not verified. A wrong T fails only
     * when an element is read.
     */
    @SuppressWarnings("unchecked")
    private static <T> BaseQuickAdapter<T, ?> adapter(View root) {
        // findViewById returns the first view with id recyclerView under root; any second list
        // with that id is never reached.
        return (BaseQuickAdapter<T, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static String get(String path) throws Exception {
        // Reads go under api/ with the current user's token, so tests check what this student's
        // own requests stored, not only what a screen shows.
        return http("GET", "api/" + path, UserHelper.INSTANCE.getUser().getToken());
    }

    /**
     * From the me tab to the list of the student's journals: 81, 84, 86 and the draft 88 (newest
     * first, so the draft leads).
     */
    static StudentMyEssayActivity myJournals() {
        // The me tab's manual container opens the list of manual kinds.
        click(tab(4), R.id.manualContainer);
        StudentMyPracticeManualActivity manuals = open(StudentMyPracticeManualActivity.class);
        BaseQuickAdapter<MyPracticeManual, ?> kinds = adapter(manuals.getWindow().getDecorView());
        waitUntil(() -> kinds.getData().size() == 2);
        assertEquals("实习日志", kinds.getData().get(0).getManualName());
        // The journal kind comes first and counts 4 entries, the same four the journals list loads
        // later.
        assertEquals(4, kinds.getData().get(0).getManualCount());
        // Row 0 is tapped without adding getHeaderLayoutCount. It matches kinds.getData().get(0)
        // only while the manual list has no header.
        row(manuals.findViewById(R.id.recyclerView), 0).performClick();
        return open(StudentMyEssayActivity.class);
    }

    @Test
    public void myManualsByKindListTheEntriesAndADraftIsDeleted() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        BaseQuickAdapter<Essay, ?> essays = adapter(journals.getWindow().getDecorView());
        waitUntil(() -> essays.getData().size() == 4);
        // The draft is looked up by id rather than assumed to be first, so the test does not
        // depend on the list's sort.
        int draft = draftIndex(essays);
        assertEquals(Essay.STATUS_DRAFT, (int) essays.getData().get(draft).getStatus());
        // bottom_wrapper is the hidden layer of the swipe row, and clicking it needs no swipe
        // gesture. Adding draft and the header count gives the adapter position.
        row(journals.findViewById(R.id.recyclerView), draft + essays.getHeaderLayoutCount()).findViewById(R.id.bottom_wrapper).performClick();
        waitUntil(() -> essays.getData().size() == 3);
        // The server list is checked as well, so a row that is only removed on screen does not
        // pass.
        assertFalse(get("listMyManual?pluginKey=JOURNAL").contains("\"id\":88"));
    }

    /** The position of the draft 88 in the student's journals. */
    private static int draftIndex(BaseQuickAdapter<Essay, ?> essays) {
        for (int i = 0; i < essays.getData().size(); i++) {
            if (essays.getData().get(i).getId() == 88) return i;
        }
        // An AssertionError is thrown instead of returning -1, so a missing draft fails with a
        // clear message and not with an index error later.
        throw new AssertionError("no draft 88");
    }

    @Test
    public void journalWrittenFromTheTemplateIsSubmittedForToday() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        // action_bar_btn2 on the journals list starts the write screen.
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        RichEditor editor = write.findViewById(R.id.essayContent);
        // The content below is set only after the template text 今日工作内容 is in the editor.
        waitUntil(() -> editor.getHtml() != null && editor.getHtml().contains("今日工作内容"));
        // What the student types reaches the app through the editor page's callback address.
        String html = "<p>今日工作内容：编写接口测试用例</p>";
        // Robolectric runs no page JavaScript. So the test hands the RichEditor's WebViewClient
        // the re-callback URL that the editor page would load, and the URL-encoded HTML becomes
        // the editor's content as if it had been typed.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        // The shown date is read before submitting, and the stored commitTime must start with
        // exactly this text.
        String today = ((TextView) write.findViewById(R.id.commitTime)).getText().toString();
        click(write, R.id.action_bar_text_btn);
        // isFinishing becoming true is the sign that the screen has handled the server's answer
        // and closed.
        waitUntil(write::isFinishing);
        String mine = get("listMyManual?pluginKey=JOURNAL&taskId=1");
        // The assertion message is the whole response, so a failure prints what the server stored.
        assertTrue(mine, mine.contains("编写接口测试用例") && mine.contains("\"commitTime\":\"" + today));
    }

    @Test
    public void journalLeftWithBackIsSavedAsADraft() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        RichEditor editor = write.findViewById(R.id.essayContent);
        waitUntil(() -> editor.getHtml() != null && editor.getHtml().contains("今日工作内容"));
        String html = "<p>今日工作内容：整理缺陷清单</p>";
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
        // Back on an edited journal shows an AlertDialog, and its positive button keeps the text
        // as a draft.
        write.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(write::isFinishing);
        String mine = get("listMyManual?pluginKey=JOURNAL");
        // The slice starts at this entry's content field, so the status check below cannot match
        // another journal's status.
        String entry = mine.substring(mine.indexOf("\"content\":\"今日工作内容：整理缺陷清单\""));
        // The slice runs up to the first closing brace. It reaches the status field only when
        // status follows content inside the same flat object, and 9 is the status the test expects
        // for the saved draft.
        assertTrue(mine, entry.substring(0, entry.indexOf('}')).contains("\"status\":9"));
    }

    @Test
    public void draftOpenedFromTheListIsSubmitted() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        BaseQuickAdapter<Essay, ?> essays = adapter(journals.getWindow().getDecorView());
        waitUntil(() -> essays.getData().size() == 4);
        View draft = row(journals.findViewById(R.id.recyclerView), draftIndex(essays) + essays.getHeaderLayoutCount());
        ((SwipeLayout) draft.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        // The draft's stored HTML is checked right after setup, with no wait.
        assertEquals("<p>未写完的日志</p>", ((RichEditor) write.findViewById(R.id.essayContent)).getHtml());
        // The commit time is filled in later than the content, so submitting waits for it.
        waitUntil(() -> ((TextView) write.findViewById(R.id.commitTime)).getText().length() > 0);
        click(write, R.id.action_bar_text_btn);
        waitUntil(write::isFinishing);
        String mine = get("listMyManual?pluginKey=JOURNAL");
        // Entry 88 must still be listed and no entry may carry status 9, so the draft itself was
        // submitted rather than deleted.
        assertTrue(mine, mine.contains("\"id\":88") && !mine.contains("\"status\":9"));
    }

    @Test
    public void journalCalendarRefusesADayBeforeTheTask() throws Exception {
        StudentMyEssayActivity journals = myJournals();
        click(journals, R.id.action_bar_btn2);
        StudentWriteEssayActivity write = open(StudentWriteEssayActivity.class);
        TextView commitTime = write.findViewById(R.id.commitTime);
        waitUntil(() -> commitTime.getText().length() > 0);
        String today = commitTime.getText().toString();
        // The calendar and its 提交 show once the time is tapped.
        assertFalse(write.findViewById(R.id.confirmBtn).isShown());
        click(write, R.id.timeSpinner);
        // The task runs from 2026-09-01: a day in August cannot be chosen.
        com.haibin.calendarview.CalendarView calendar = write.findViewById(R.id.calendarView);
        // scrollToCalendar only moves the view to that day. If the day is outside the task's
        // range, confirm leaves the shown date unchanged, and that is what the next assertion
        // checks.
        calendar.scrollToCalendar(2026, 8, 15);
        click(write, R.id.confirmBtn);
        assertEquals(today, commitTime.getText().toString());
        // Nor does the server take a journal for that day.
        String answer = http("POST", "api/submitJournal?taskId=1&html=x&commitTime=1786752000000", UserHelper.INSTANCE.getUser().getToken());
        // The refusal is recognised by its message text.
        assertTrue(answer, answer.contains("日期不在任务时间内"));
    }

    @Test
    public void excellentEssayFromTheHomeFeedIsLikedCommentedAndShared() throws Exception {
        View home = tab(0);
        BaseQuickAdapter<Essay, ?> feed = adapter(home);
        // The school's excellent essays, newest first: 81 (实习第一周) is among them.
        waitUntil(() -> feed.getData().stream().anyMatch(e -> e.getId() == 81));
        int index = 0;
        while (feed.getData().get(index).getId() != 81) index++;
        View item = row(home.findViewById(R.id.recyclerView), index + feed.getHeaderLayoutCount());
        ((SwipeLayout) item.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        StudentEssayDetailActivity detail = open(StudentEssayDetailActivity.class);

        click(detail, R.id.like_btn);
        // 4 is the shown count expected after this like. countLike then confirms the server holds
        // the same number.
        waitUntil(() -> "4".equals(((TextView) detail.findViewById(R.id.like_text)).getText().toString()));
        assertTrue(get("countLike?refId=81").contains("\"data\":4"));

        type(detail, R.id.review, "写得很好");
        // Sending works once the commenting user's details have come.
        waitUntil(() -> detail.findViewById(R.id.send).hasOnClickListeners());
        click(detail, R.id.send);
        BaseQuickAdapter<?, ?> comments = adapter(detail.getWindow().getDecorView());
        // The detail screen's comment list becoming non-empty means the sent comment has come
        // back.
        waitUntil(() -> !comments.getData().isEmpty());
        assertTrue(get("listComment?refId=81").contains("写得很好"));

        // The shadow package manager gets a package named com.tencent.mm before sharing, so
        // package queries from the app find it.
        shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        click(detail, R.id.share);
        // Waiting on the dialog's type skips any other dialog shown earlier.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog board = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        Intent sent = nextStartedActivity();
        while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction())) sent = nextStartedActivity();
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The link starts at the first http in the shared text.
        String url = text.substring(text.indexOf("http"));
        assertTrue(http("GET", url.substring(url.indexOf("/", 8) + 1), null).contains("实习第一周"));
    }

    @Test
    public void replyToACommentOnAnExcellentEssayIsStoredAsAReply() throws Exception {
        View home = tab(0);
        BaseQuickAdapter<Essay, ?> feed = adapter(home);
        waitUntil(() -> feed.getData().stream().anyMatch(e -> e.getId() == 87));
        int index = 0;
        while (feed.getData().get(index).getId() != 87) index++;
        View item = row(home.findViewById(R.id.recyclerView), index + feed.getHeaderLayoutCount());
        ((SwipeLayout) item.findViewById(R.id.swipe_layout)).getSurfaceView().performClick();
        StudentEssayDetailActivity detail = open(StudentEssayDetailActivity.class);
        BaseQuickAdapter<?, ?> comments = adapter(detail.getWindow().getDecorView());
        // Essay 87 is expected to carry four comments before the reply.
        waitUntil(() -> comments.getData().size() == 4);
        // The first comment (71, 王小明's 写得好) is tapped, and the reply sent.
        row(detail.findViewById(R.id.recyclerView), comments.getHeaderLayoutCount()).performClick();
        type(detail, R.id.review, "谢谢");
        waitUntil(() -> detail.findViewById(R.id.send).hasOnClickListeners());
        click(detail, R.id.send);
        // The reply shows as a fifth row.
        waitUntil(() -> comments.getData().size() == 5);
        String stored = get("listComment?refId=87");
        // The stored reply must point at comment 71 and name its author, which marks it as a reply
        // and not a plain comment.
        assertTrue(stored, stored.contains("\"commentRefId\":71") && stored.contains("\"linkCommentUserName\":\"王小明\""));
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Only the package name is set, on both the package and its application info; nothing else
        // about the app is described.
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
        // The videos of the item can arrive after the item itself, so the wait also needs
        // getVideos to be non-null.
        waitUntil(() -> items.getData().size() == 1 && items.getData().get(0).getVideos() != null);
        return screen;
    }

    @Test
    public void safetyEducationShowsItsVideosExamAndPledge() {
        StudentAqjyActivity screen = safety();
        View item = row(screen.findViewById(R.id.recyclerView), 0);
        assertEquals("2026级软件技术顶岗实习", ((TextView) item.findViewById(R.id.taskNameTxt)).getText().toString());
        // videoListContainer holds one child view per video, which makes two here.
        assertEquals(2, ((android.view.ViewGroup) item.findViewById(R.id.videoListContainer)).getChildCount());
        // These texts are the row's states for an exam not yet answered and a pledge not yet
        // signed.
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
        // The server is polled inside waitUntil until it records status 2 for the video.
        waitUntil(() -> {
            try {
                return get("secureEducationStudentDetail?id=401").contains("\"videoName\":\"实习安全须知\",\"status\":2");
            } catch (Exception e) {
                // get throws a checked exception that the lambda cannot pass on, so it is wrapped
                // in an AssertionError.
                throw new AssertionError(e);
            }
        });
        player.onAutoCompletion();
        // After the automatic completion, watchFinishBtn reports the end of the video.
        // finishStatusTxt showing is the screen's sign of this, and status 3 is the server's.
        click(watch, R.id.watchFinishBtn);
        waitUntil(() -> watch.findViewById(R.id.finishStatusTxt).getVisibility() == View.VISIBLE);
        assertTrue(get("secureEducationStudentDetail?id=401").contains("\"videoName\":\"实习安全须知\",\"status\":3"));
    }

    private static String scoreOf(StudentAqjyActivity screen) {
        // The single row is laid out again on each call, so this can be polled as the text
        // changes.
        return ((TextView) row(screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.scoreTxt)).getText().toString();
    }

    @Test
    public void safetyExamPageScoresTheAnswersAndTheListShowsTheScore() throws Exception {
        StudentAqjyActivity screen = safety();
        row(screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.shitijuanEntrance).performClick();
        // The exam entry starts a WebViewActivity, and its url extra points at the server page.
        Intent exam = started(WebViewActivity.class);
        String url = exam.getStringExtra("url");
        String page = url.substring(url.indexOf("/api/") + 1);
        String token = UserHelper.INSTANCE.getUser().getToken();
        // The page (loaded with the token header) asks its questions; answered, it gives the score.
        assertTrue(http("GET", page, token).contains("发生火灾时应拨打的电话是"));
        // The GET sends the token with the request. The answering POST carries it as a query
        // parameter instead, with answers q0=1 and q1=0.
        String answered = http("POST", page + "&q0=1&q1=0&token=" + token, null);
        assertTrue(answered.contains("得分: 50"));
        // The answered page calls the app's bridge, which closes the exam with its result.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("appJS\\.examFinished\\((\\d+)\\)").matcher(answered);
        assertTrue(call.find());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, exam).setup().get();
        com.tencent.smtt.sdk.WebView view = web.findViewById(R.id.webView);
        // The SDK WebView wraps a platform WebView returned by getView. Its shadow holds the
        // JavaScript interfaces registered by name, here appJS.
        Object bridge = shadowOf((android.webkit.WebView) view.getView()).getJavascriptInterface("appJS");
        // The bridge method is called by reflection with a long, as the page's script would call
        // it. It makes the WebViewActivity finish with a result code.
        bridge.getClass().getMethod("examFinished", long.class).invoke(bridge, Long.parseLong(call.group(1)));
        waitUntil(web::isFinishing);
        // Robolectric does not deliver results between activities built separately, so the code is
        // handed to the list screen by hand, with no data intent.
        shadowOf(screen).receiveResult(exam, shadowOf(web).getResultCode(), null);
        waitUntil(() -> "50分".equals(scoreOf(screen)));
    }

    @Test
    public void safetyPledgeIsSignedOnThePadAndStored() throws Exception {
        grantPermissions();
        StudentAqjyActivity screen = safety();
        row(screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.aqcnsEntrance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pledge = null;
        // The pledge is a fragment added to the list screen. The loop keeps the view of the last
        // matching fragment, and pledge stays null if there is none, so the click below throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudentSecurityProtocolFragment2) pledge = f.requireView();
        }
        click(pledge, R.id.signBtn);
        SignaturePad pad = pledge.findViewById(R.id.signaturePad);
        // Nothing lays the pad out in this test, so it gets an exact 400 by 300 size by hand and
        // the touch points below land inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 300);
        long t = android.os.SystemClock.uptimeMillis();
        // A down, two moves and an up, 20 ms apart from (50,50) to (260,200), draw one stroke on
        // the pad.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 200, 160, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 260, 200, 0));
        // okBtn ends the signing and submitBtn sends it; the dialog's positive button then
        // confirms.
        click(pledge, R.id.okBtn);
        click(pledge, R.id.submitBtn);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is laid out again on each poll, so the new text is read from a freshly bound
        // holder.
        waitUntil(() -> "已签订".equals(((TextView) row(screen.findViewById(R.id.recyclerView), 0).findViewById(R.id.signTxt)).getText().toString()));
        // The stored detail must now contain a secureProtocolSignUploadResources object.
        assertTrue(get("secureEducationStudentDetail?id=401").contains("\"secureProtocolSignUploadResources\":{"));
    }

    /** The application form from the home entry, with its type selector opened. */
    private static StudentPracticeAndCreditsApplyActivity practiceApply() {
        View home = tab(0);
        // The entry is waited on until it is visible, because clicking a hidden view would not
        // open the form.
        waitUntil(() -> home.findViewById(R.id.cxcyEntrance).getVisibility() == View.VISIBLE);
        click(home, R.id.cxcyEntrance);
        StudentPracticeAndCreditsApplyActivity apply = open(StudentPracticeAndCreditsApplyActivity.class);
        StudentSelectScoreNodeListView selector = apply.findViewById(R.id.nodeSelector);
        // At first the selector has one node list view, for the top-level types. Choosing a type
        // adds a list for the next level.
        waitUntil(() -> selector.getAdapter().getNodeListViews().size() == 1);
        click(apply, R.id.typeSpinner);
        return apply;
    }

    @Test
    public void practicePointTabsKeepAnEarlierTitleOfTheSameName() {
        StudentPracticeAndCreditsApplyActivity apply = practiceApply();
        StudentSelectScoreNodeListView selector = apply.findViewById(R.id.nodeSelector);
        // 技能竞赛, then the 技能竞赛 under it; back on the second page, 省级竞赛获奖.
        row(selector.getAdapter().getNodeListViews().get(0).findViewById(R.id.recyclerView), 1).performClick();
        row(selector.getAdapter().getNodeListViews().get(1).findViewById(R.id.recyclerView), 1).performClick();
        ((androidx.viewpager.widget.ViewPager) selector.findViewById(R.id.viewPager)).setCurrentItem(1);
        row(selector.getAdapter().getNodeListViews().get(1).findViewById(R.id.recyclerView), 0).performClick();
        // The titles hold the two entries 类型 and 技能竞赛, and the spinner text joins the parent and
        // the chosen leaf with a hyphen.
        assertEquals(java.util.Arrays.asList("类型", "技能竞赛"), selector.getAdapter().getTitles());
        assertEquals("技能竞赛-省级竞赛获奖", ((TextView) apply.findViewById(R.id.typeSpinner)).getText().toString());
    }

    @Test
    public void practicePointsApplicationFromHomeWaitsForReview() throws Exception {
        StudentPracticeAndCreditsApplyActivity apply = practiceApply();
        StudentSelectScoreNodeListView selector = apply.findViewById(R.id.nodeSelector);
        assertTrue(selector.isShown());
        // 志愿服务, then 大型活动志愿者.
        row(selector.getAdapter().getNodeListViews().get(0).findViewById(R.id.recyclerView), 0).performClick();
        row(selector.getAdapter().getNodeListViews().get(1).findViewById(R.id.recyclerView), 1).performClick();
        assertFalse(selector.isShown());
        assertEquals("志愿服务-大型活动志愿者", ((TextView) apply.findViewById(R.id.typeSpinner)).getText().toString());
        type(apply, R.id.description, "校运会志愿者");
        // Evidence: the empty file slot opens the chooser; the picture picker returns a photo.
        row(apply.findViewById(R.id.fileRecyclerView), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pickPicture).performClick();
        Intent picker = started(com.luck.picture.lib.PictureSelectorActivity.class);
        java.io.File photo = java.io.File.createTempFile("志愿者证明", ".jpg");
        // A temporary .jpg file is written with a few bytes. Its generated name is what the server
        // must later list as resName.
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia(photo.getPath(), 0,
                com.luck.picture.lib.config.PictureMimeType.ofImage(), "image/jpeg");
        // Both the path and the compress path point at the temporary file.
        media.setCompressPath(photo.getPath());
        java.util.ArrayList<com.luck.picture.lib.entity.LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(media);
        // The selection goes back as the result of the picker's intent, under
        // PictureConfig.EXTRA_RESULT_SELECTION.
        shadowOf(apply).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(com.luck.picture.lib.config.PictureConfig.EXTRA_RESULT_SELECTION, picked));
        BaseQuickAdapter<?, ?> files = (BaseQuickAdapter<?, ?>) ((RecyclerView) apply.findViewById(R.id.fileRecyclerView)).getAdapter();
        // The file list grows from one row to two once the photo is added.
        waitUntil(() -> files.getData().size() == 2);
        click(apply, R.id.action_bar_text_btn);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(apply::isFinishing);
        String mine = get("listMyPracticeScore?way=1");
        // The new application must be stored under the joined category name with status 2001 and
        // must carry both the description and the photo.
        assertTrue(mine, mine.contains("\"categoryName\":\"志愿服务-大型活动志愿者\"") && mine.contains("\"status\":2001")
                && mine.contains("校运会志愿者") && mine.contains("\"resName\":\"" + photo.getName() + "\""));
    }

    @Test
    public void myPracticePointsShowTheirLabelsAndAReturnedApplicationIsEdited() throws Exception {
        View me = tab(4);
        // The wait ends once the score label shows 实践积分.
        waitUntil(() -> "实践积分".equals(((TextView) me.findViewById(R.id.scoreTxt)).getText().toString()));
        click(me, R.id.score_container);
        StudentMyPracticeAndCreditsScoreActivity mine = open(StudentMyPracticeAndCreditsScoreActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        BaseQuickAdapter<PracticeScore, ?> scores = adapter(mine.getWindow().getDecorView());
        waitUntil(() -> scores.getData().size() == 2);
        assertEquals("2", ((TextView) mine.findViewById(R.id.realScore)).getText().toString());
        // The test does not rely on the order of the two scores. It finds the index of application
        // 7002 and uses 1 - index for the other.
        int index = scores.getData().get(0).getApplyId() == 7002 ? 0 : 1;
        assertEquals("已驳回", ((TextView) row(list, index + scores.getHeaderLayoutCount()).findViewById(R.id.status)).getText().toString());
        assertEquals("已通过", ((TextView) row(list, 1 - index + scores.getHeaderLayoutCount()).findViewById(R.id.status)).getText().toString());
        row(list, index + scores.getHeaderLayoutCount()).performClick();
        StudentPracticeScoreApplyDetailActivity detail = open(StudentPracticeScoreApplyDetailActivity.class);
        // The edit button appears only after the detail has loaded, so its visibility serves as
        // the wait.
        waitUntil(() -> detail.findViewById(R.id.action_bar_text_btn).getVisibility() == View.VISIBLE);
        assertEquals("技能竞赛-省级竞赛获奖", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        waitUntil(() -> "1.每项计10分".equals(((TextView) detail.findViewById(R.id.intro)).getText().toString()));
        // Each evidence file of the application is a row of its own.
        Object file = ((BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.fileRecyclerView)).getAdapter()).getData().get(0);
        assertEquals("获奖证书.jpg", ((com.elvavio.android.student.model.UploadFile) file).getUploadResource().getResName());
        click(detail, R.id.action_bar_text_btn);
        StudentPracticeAndCreditsApplyActivity edit = open(StudentPracticeAndCreditsApplyActivity.class);
        TextView description = edit.findViewById(R.id.description);
        // Typing starts only once the stored description is in the field, so the new text is not
        // replaced by the load.
        waitUntil(() -> "省职业院校技能大赛三等奖".equals(description.getText().toString()));
        type(edit, R.id.description, "省职业院校技能大赛二等奖");
        click(edit, R.id.action_bar_text_btn);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);
        // Application 7002 keeps its id after editing and now holds the new text.
        assertTrue(get("applyInfo?applyId=7002").contains("二等奖"));
        // After the edit, the status is 2001 again, the same as for a new application.
        assertTrue(get("applyInfo?applyId=7002").contains("\"status\":2001"));
    }

    @Test
    public void employmentHistoryListsTheReportsAndOpensOne() {
        click(tab(4), R.id.myJobsContainer);
        StudentReportJobActivity report = open(StudentReportJobActivity.class);
        click(report, R.id.myJobsBtn);
        StudentMyJobsActivity jobs = open(StudentMyJobsActivity.class);
        BaseQuickAdapter<?, ?> list = adapter(jobs.getWindow().getDecorView());
        // One report is expected; it is tapped at the first data row after any headers.
        waitUntil(() -> list.getData().size() == 1);
        row(jobs.findViewById(R.id.recyclerView), list.getHeaderLayoutCount()).performClick();
        StudentReportJobDetailActivity detail = open(StudentReportJobDetailActivity.class);
        assertEquals("北京某软件股份有限公司", ((TextView) detail.findViewById(R.id.companyNameTxt)).getText().toString());
        assertEquals("测试工程师", ((TextView) detail.findViewById(R.id.jobNameTxt)).getText().toString());
    }

    /** Taps a row of the form, answers in the screen it opens, and hands that screen's result back. */
    private static void answer(Activity form, int button, Class<? extends Activity> screen, java.util.function.Consumer<Activity> run) {
        // The click must start screen; otherwise started has no intent to return.
        click(form, button);
        Intent intent = started(screen);
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        run.accept(opened);
        waitUntil(opened::isFinishing);
        // The result code and result intent set by the opened screen are passed to the form by
        // hand, as for the exam screen.
        shadowOf(form).receiveResult(intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private static void pick(Activity form, int button, int index) {
        answer(form, button, StudentSelectIReportJobModelActivity.class, list -> {
            BaseQuickAdapter<?, ?> items = adapter(list.getWindow().getDecorView());
            waitUntil(() -> items.getData().size() > index);
            // index is a data index; the header count turns it into the row's adapter position.
            row(list.findViewById(R.id.recyclerView), index + items.getHeaderLayoutCount()).performClick();
        });
    }

    private static void fill(Activity form, int button, String text) {
        answer(form, button, StudentFillInfoActivity.class, input -> {
            type(input, R.id.keywordEdt, text);
            // The fill screen's action-bar button sends the typed text back as its result.
            click(input, R.id.action_bar_text_btn);
        });
    }

    /** Confirms the option picker shown over the screen. */
    private static void confirmPicker(Activity screen) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches views whose text contains 确定, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        // The last match is taken, which favours the view added most recently under the decor
        // view. If nothing matches, get(-1) throws.
        found.get(found.size() - 1).performClick();
    }

    @Test
    public void companySearchLoadsTheNextPageOfMatches() {
        click(tab(4), R.id.myJobsContainer);
        click(open(StudentReportJobActivity.class), R.id.reportJobBtn);
        click(open(StudentReportJobDetailActivity.class), R.id.selectCompanyBtn);
        StudentSelectCompanyActivity search = open(StudentSelectCompanyActivity.class);
        // The list loads 20 matches per page, and 咨询 matches 25 companies.
        type(search, R.id.keywordEdt, "咨询");
        BaseQuickAdapter<?, ?> companies = adapter(search.getWindow().getDecorView());
        waitUntil(() -> companies.getData().size() >= 20);
        // Laying out position 19, the twentieth row, reaches the end of the first page and starts
        // the load of the next page.
        row(search.findViewById(R.id.recyclerView), 19);
        // 25 companies match: the first page's 20, the second page's 5, then "其他".
        waitUntil(() -> companies.getData().size() == 26);
    }

    @Test
    public void graduationJobIsReportedWithCategoriesAndASearchedCompany() throws Exception {
        click(tab(4), R.id.myJobsContainer);
        StudentReportJobActivity entry = open(StudentReportJobActivity.class);
        click(entry, R.id.reportJobBtn);
        StudentReportJobDetailActivity form = open(StudentReportJobDetailActivity.class);
        pick(form, R.id.jobCategoryBtn, 1);
        answer(form, R.id.selectCompanyBtn, StudentSelectCompanyActivity.class, search -> {
            type(search, R.id.keywordEdt, "软件");
            BaseQuickAdapter<?, ?> companies = adapter(search.getWindow().getDecorView());
            // The search for 软件 finds a single company, followed by the extra row 其他.
            waitUntil(() -> companies.getData().size() == 2); // the company found, then "其他"
            row(search.findViewById(R.id.recyclerView), companies.getHeaderLayoutCount()).performClick();
        });
        // The chosen company brings its code with it, and the form shows that code.
        assertEquals("91110108MA01EFGH2Y", ((TextView) form.findViewById(R.id.companyCodeTxt)).getText().toString());
        pick(form, R.id.companyCategoryBtn, 1);
        fill(form, R.id.companyAddBtn, "北京市海淀区上地十街10号");
        pick(form, R.id.industryCategoryBtn, 0);
        click(form, R.id.startTimeBtn);
        // The start and end times keep whatever the picker shows when it is confirmed.
        confirmPicker(form);
        click(form, R.id.endTimeBtn);
        confirmPicker(form);
        fill(form, R.id.companyContactNameBtn, "赵经理");
        fill(form, R.id.companyContactMobileBtn, "13900000002");
        fill(form, R.id.companyContactEmailBtn, "hr@soft.example");
        pick(form, R.id.careerCategoryBtn, 0);
        fill(form, R.id.jobNameBtn, "测试开发工程师");
        fill(form, R.id.salaryBtn, "7000");
        click(form, R.id.counterpartsBtn);
        // Confirming the counterparts picker as shown is what the server later stores as
        // isCounterpart "1".
        confirmPicker(form);
        click(form, R.id.action_bar_text_btn);
        waitUntil(form::isFinishing);
        String mine = get("queryUserJobTrackingList");
        // Job category index 1 is stored as 签劳动合同形式就业, and the company from the search is stored
        // by its name.
        assertTrue(mine, mine.contains("\"jobName\":\"测试开发工程师\"") && mine.contains("\"category\":\"签劳动合同形式就业\"")
                && mine.contains("\"bizName\":\"北京某软件股份有限公司\"") && mine.contains("\"isCounterpart\":\"1\""));
    }
}
