/*
 * Robolectric tests of the student's Message tab and the screens it leads to. They cover notices,
 * task and approval messages, questionnaires, comments and likes, contacts with blocking, contact
 * search leading to a profile and a friend request, and the routing of tapped push notifications.
 * Each test signs in as student1 through `mainScreen` and builds each screen from the intent the
 * app started, via `open`. It then checks the views, and checks read states, blocks and saved
 * answers by reading the server back through `http` with the student's token. Lists are waited on
 * by exact row count and laid out before a row is tapped, because unbound rows have no view to
 * click.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentNotifyActivity;
import com.elvavio.android.student.activity.StudentNotifyDetailActivity;
import com.lantabex.android.xiyou.student.StudentCheckSignInActivity;
import com.elvavio.android.student.activity.StudentEssayDetailActivity;
import com.elvavio.android.student.activity.StudentTaskDetailActivity;
import com.lantabex.android.xiyou.student.CommentAndLikeActivity;
import com.lantabex.android.xiyou.student.QuestionListActivity;
import com.lantabex.android.xiyou.student.StudentApproveMessageActivity;
import com.lantabex.android.xiyou.student.StudentContactsActivity;
import com.lantabex.android.xiyou.student.StudentLeaveDetailActivity;
import com.lantabex.android.xiyou.student.StudentMessageFragment;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.student.StudentOrganizationContactsFragment;
import com.lantabex.android.xiyou.student.StudentSearchContactsActivity;
import com.lantabex.android.xiyou.student.StudentTaskContactsFragment;
import com.lantabex.android.xiyou.student.StudentTaskMessageActivity;
import com.lantabex.android.xiyou.teacher.ContactNode;
import com.lantabex.android.xiyou.teacher.QuestionnaireDetailActivity;
import com.tencent.qcloud.ui.AddFriendActivity;
import com.tencent.qcloud.ui.ProfileActivity;
import com.lantabex.android.xiyou.student.TaskMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The student's Message tab and what it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StudentMessageTest extends AppTest {

    /** Signs in as student1 and skips the guide to the main screen. */
    private static StudentMainActivity mainScreen() {
        login("student1", "pass1234");
        // The guide is built from the intent that started it, so the skip button acts as it would
        // after sign-in.
        StudentGuideActivity guide = Robolectric.buildActivity(StudentGuideActivity.class, started(StudentGuideActivity.class)).setup().get();
        click(guide, R.id.skipBtn);
        return open(StudentMainActivity.class);
    }

    /** Opens the main screen's Message tab; answers that tab's view. */
    private static View messageTab() {
        StudentMainActivity main = mainScreen();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // Index 3 is the Message tab. The tab is clicked directly, without idling first.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        View[] found = new View[1];
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Every fragment is scanned, and the last Message fragment with a view wins.
                if (f instanceof StudentMessageFragment && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Builds the screen the app started, as the system would. */
    private static <T extends Activity> T open(Class<T> screen) {
        // This only works for a screen the app has just asked to start. `started` supplies that
        // request's intent.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The list's adapter once it holds the given number of rows. */
    private static BaseQuickAdapter<?, ?> rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The wait is for the exact row count. A list that loads more rows than expected keeps
        // waiting until the timeout.
        waitUntil(() -> adapter.getData().size() == count);
        return adapter;
    }

    /** Taps a row of the screen's list as a user would. */
    private static void tapRow(Activity screen, int position) {
        tapRow((RecyclerView) screen.findViewById(R.id.recyclerView), position);
    }

    /** Lays out a list and taps one of its rows. */
    private static void tapRow(RecyclerView list, int position) {
        shadowIdle();
        // `measure(0, 0)` passes UNSPECIFIED specs of size zero. The explicit 480 by 8000 layout
        // is what gives the list room to bind its rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        // A position that was not laid out gives a null holder here, which fails with a
        // NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static String token() {
        return UserHelper.INSTANCE.getUser().getToken();
    }

    @Test
    public void schoolNoticeOpensItsDetailAndIsReadForTheStudent() throws Exception {
        click(messageTab(), R.id.notifyBtn);
        StudentNotifyActivity notices = open(StudentNotifyActivity.class);
        BaseQuickAdapter<?, ?> adapter = rows(notices, 2);
        // Row 0 is the newest notice, and its read status of 0 shows it starts unread.
        TaskMessage newest = (TaskMessage) adapter.getData().get(0);
        assertEquals("寒假安排通知", newest.getTitle());
        assertEquals(0, newest.getReadStatus());
        tapRow(notices, 0);
        StudentNotifyDetailActivity detail = open(StudentNotifyDetailActivity.class);
        assertEquals("寒假安排通知", ((TextView) detail.findViewById(R.id.title1)).getText().toString());
        assertEquals("张老师", ((TextView) detail.findViewById(R.id.sender)).getText().toString());
        // The server keeps the notice read for this student.
        assertTrue(http("POST", "api/listMessage?type=1", token()).matches("(?s).*\"id\":1001,[^}]*\"readStatus\":1.*"));
    }

    @Test
    public void taskNoticesOpenTheCheckInAndTheTaskTheyName() throws Exception {
        click(messageTab(), R.id.taskMessageBtn);
        StudentTaskMessageActivity notices = open(StudentTaskMessageActivity.class);
        BaseQuickAdapter<?, ?> adapter = rows(notices, 2);
        // The newest names an inspection check-in, the other a task.
        tapRow(notices, 0);
        // Tapping the newest message starts the check-in screen with the check-in's id. The
        // default of -1 makes a missing extra fail.
        assertEquals(7101L, started(StudentCheckSignInActivity.class).getLongExtra("id", -1));
        tapRow(notices, 1);
        Intent task = started(StudentTaskDetailActivity.class);
        assertEquals(1L, task.getLongExtra("id", -1));
        // The task screen also gets a status. The unusual default makes a missing extra fail
        // instead of matching.
        assertEquals(1, task.getIntExtra("status", -9));
        waitUntil(() -> ((TaskMessage) adapter.getData().get(1)).getReadStatus() == 1);
        // The pattern requires the read flag twice anywhere in the answer, so both task messages
        // must be read on the server.
        assertTrue(http("POST", "api/listMessage?type=4", token()).matches("(?s)(.*\"readStatus\":1){2}.*"));
    }

    @Test
    public void approvalNoticeIsMarkedRead() throws Exception {
        click(messageTab(), R.id.approveMessageBtn);
        StudentApproveMessageActivity notices = open(StudentApproveMessageActivity.class);
        BaseQuickAdapter<?, ?> adapter = rows(notices, 1);
        TaskMessage message = (TaskMessage) adapter.getData().get(0);
        assertEquals("请假审批", message.getTitle());
        tapRow(notices, 0);
        // The message object is the adapter's own, and tapping the row updates it in place.
        waitUntil(() -> message.getReadStatus() == 1);
        assertTrue(http("POST", "api/listMessage?type=3", token()).contains("\"readStatus\":1"));
    }

    /** Opens the questionnaire of the questionnaire list's first row. */
    private static QuestionnaireDetailActivity questionnaire() {
        click(messageTab(), R.id.questionBtn);
        QuestionListActivity list = open(QuestionListActivity.class);
        rows(list, 1);
        tapRow(list, 0);
        Intent intent = started(QuestionnaireDetailActivity.class);
        // The first questionnaire in the list has id 9001.
        assertEquals(9001L, intent.getLongExtra("id", -1));
        QuestionnaireDetailActivity detail = Robolectric.buildActivity(QuestionnaireDetailActivity.class, intent).setup().get();
        // The questionnaire has three questions, and each one becomes a child of the questions
        // container once loaded.
        waitUntil(() -> ((android.view.ViewGroup) detail.findViewById(R.id.questions)).getChildCount() == 3);
        return detail;
    }

    /** The check box with the given text among the questionnaire's questions. */
    private static android.widget.CheckBox option(Activity screen, String text) {
        // Searches breadth first from the questions container and answers the first check box
        // whose text matches exactly. It throws an AssertionError, which fails the test with the
        // option's text, when none matches.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(screen.findViewById(R.id.questions));
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof android.widget.CheckBox && ((android.widget.CheckBox) v).getText().toString().equals(text)) return (android.widget.CheckBox) v;
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void questionnaireIsAnsweredAndTheAnswersAreKept() throws Exception {
        QuestionnaireDetailActivity detail = questionnaire();
        option(detail, "一般").performClick();
        option(detail, "满意").performClick(); // a single choice keeps only the last
        option(detail, "专业技能").performClick();
        option(detail, "沟通能力").performClick(); // a multiple choice keeps both
        android.view.ViewGroup questions = detail.findViewById(R.id.questions);
        // The third question's view holds the free-text comment field.
        type(questions.getChildAt(2), R.id.comment, "多安排实训");
        click(detail, R.id.action_bar_text_btn);
        // The screen finishing means the answers were sent and accepted.
        waitUntil(detail::isFinishing);
        String kept = http("POST", "api/surveyDetail?id=9001", token());
        assertTrue(kept.contains("{\"id\":900111,\"title\":\"满意\",\"checked\":true}"));
        // After the second tap on the single-choice question, its first pick is stored unchecked,
        // while both picks of the multiple-choice question stay checked.
        assertTrue(kept.contains("{\"id\":900112,\"title\":\"一般\",\"checked\":false}"));
        assertTrue(kept.contains("{\"id\":900122,\"title\":\"沟通能力\",\"checked\":true}"));
        assertTrue(kept.contains("\"comment\":\"多安排实训\""));
    }

    @Test
    public void questionnaireWithARequiredQuestionUnansweredIsNotSent() throws Exception {
        QuestionnaireDetailActivity detail = questionnaire();
        option(detail, "专业技能").performClick();
        click(detail, R.id.action_bar_text_btn);
        shadowIdle();
        // The required question that is left unanswered is named in the toast.
        assertEquals("请回答:你对实习单位满意吗", latestToast());
        assertTrue(!detail.isFinishing());
        // No option of the questionnaire is stored as checked, so nothing was sent.
        assertTrue(!http("POST", "api/surveyDetail?id=9001", token()).contains("\"checked\":true"));
    }

    @Test
    public void commentsAndLikesOnMyEssaysOpenTheEssay() {
        click(messageTab(), R.id.commentAndLikeBtn);
        CommentAndLikeActivity screen = open(CommentAndLikeActivity.class);
        rows(screen, 2);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Tapping row 1 also lays the list out, so both rows' holders can be read afterwards.
        tapRow(list, 1);
        View like = list.findViewHolderForAdapterPosition(0).itemView;
        View comment = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("赞了你", ((TextView) like.findViewById(R.id.content)).getText().toString());
        assertEquals("孙同学", ((TextView) like.findViewById(R.id.name)).getText().toString());
        assertEquals("记录得很详细，继续保持", ((TextView) comment.findViewById(R.id.content)).getText().toString());
        com.lantabex.android.xiyou.teacher.Essay essay = (com.lantabex.android.xiyou.teacher.Essay)
                started(StudentEssayDetailActivity.class).getSerializableExtra("KEY_ESSAY");
        assertEquals("实习第一周", essay.getTitle());
    }

    /** The list of the contacts screen's tab that shows the given fragment. */
    private static RecyclerView contactsList(StudentContactsActivity screen, Class<?> fragment) {
        View[] found = new View[1];
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // The class must match exactly, so a subclass of the fragment type is not
                // accepted.
                if (f.getClass() == fragment && f.getView() != null) found[0] = f.getView().findViewById(R.id.recyclerView);
            }
            return found[0] != null;
        });
        return (RecyclerView) found[0];
    }

    @Test
    public void organisationContactsOpenLevelByLevelAndTheStudentsCanBeBlocked() throws Exception {
        click(messageTab(), R.id.contactsBtn);
        StudentContactsActivity screen = open(StudentContactsActivity.class);
        RecyclerView list = contactsList(screen, StudentOrganizationContactsFragment.class);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 1);
        // The organisation tree expands in place, so each tap adds rows beneath the tapped node:
        // 1, then 4, then 5, then 7 rows.
        tapRow(list, 0); // the school: its teachers and classes
        waitUntil(() -> adapter.getData().size() == 4);
        tapRow(list, 3); // the class: its students' level
        waitUntil(() -> adapter.getData().size() == 5);
        tapRow(list, 4); // the students: 李新生 and 周同学
        waitUntil(() -> adapter.getData().size() == 7);
        // Data index 5 is the first of the two students added under the students node at row 4.
        assertEquals("李新生", ((ContactNode) adapter.getData().get(5)).getName());
        shadowIdle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        // The list is laid out again so that row 4, the students node, has a bound view whose
        // block switch can be tapped.
        android.widget.Switch block = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.blockBtn);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        // The block is applied to the first student's relation, which the polling reads back from
        // the node's data.
        waitUntil(() -> ((ContactNode) adapter.getData().get(5)).getRelation().getBlock() == 1);
        // The task tab lists the student's four tasks.
        BaseQuickAdapter<?, ?> tasks = (BaseQuickAdapter<?, ?>) contactsList(screen, StudentTaskContactsFragment.class).getAdapter();
        waitUntil(() -> tasks.getData().size() == 4);
        // The server keeps the block for the student.
        assertTrue(http("POST", "api/getStudentOrganizationContacts?nodeId=students:2019%E7%BA%A7%E8%BD%AF%E4%BB%B6%E6%8A%80%E6%9C%AF1%E7%8F%AD", token())
                .contains("\"relation\":{\"block\":1}"));
    }

    /** From the message tab's contacts, the only person the search finds by the keyword: their profile's intent. */
    private static Intent searchedProfile(String keyword) {
        grantPermissions(); // the main screen signs in to IM with them
        click(messageTab(), R.id.contactsBtn);
        click(open(StudentContactsActivity.class), R.id.searchBar);
        StudentSearchContactsActivity search = open(StudentSearchContactsActivity.class);
        type(search, R.id.keyword, keyword);
        click(search, R.id.searchBtn);
        // The keyword must find exactly one contact, and that contact's row opens the profile.
        rows(search, 1);
        tapRow(search, 0);
        return started(ProfileActivity.class);
    }

    @Test
    public void searchedContactsProfileSendsAFriendRequest() {
        Intent intent = searchedProfile("张");
        // The profile is identified by the contact's id as a String extra.
        assertEquals("201", intent.getStringExtra("identify"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitUntil(() -> profile.findViewById(R.id.btnAdd).getVisibility() == View.VISIBLE);
        click(profile, R.id.btnAdd);
        AddFriendActivity add = open(AddFriendActivity.class);
        type(add, R.id.editMessage, "张老师您好");
        click(add, R.id.action_bar_text_btn);
        waitUntil(add::isFinishing);
        // The toast shows the app's own success string, so the check does not depend on the
        // language.
        assertEquals(app().getString(R.string.add_friend_succeed), latestToast());
    }

    @Test
    public void searchedStudentsProfileShowsTheirNameClassSexAndNumber() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, searchedProfile("李")).setup().get();
        waitUntil(() -> "李新生".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        assertEquals("2019级软件技术1班", ((TextView) profile.findViewById(R.id.clazz)).getText().toString());
        assertEquals("女", ((TextView) profile.findViewById(R.id.sex)).getText().toString());
        assertEquals("2019002", ((TextView) profile.findViewById(R.id.no)).getText().toString());
        // A student may not block another student.
        assertEquals(View.GONE, profile.findViewById(R.id.blockContainer).getVisibility());
    }

    /** Opens the app from a tapped push notification whose body carries the message. */
    private static void push(String message) {
        com.google.gson.JsonObject extra = new com.google.gson.JsonObject();
        // The message is stored as a JSON string inside `extra`, not as a nested object. The
        // screen receives the whole body under the `body` extra.
        extra.addProperty("message", message);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.add("extra", extra);
        Intent intent = new Intent(app(), PushReceivedActivity.class).putExtra("body", body.toString());
        PushReceivedActivity screen = Robolectric.buildActivity(PushReceivedActivity.class, intent).setup().get();
        // The push screen only routes the message and then closes itself. Its finishing marks the
        // end of that routing.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void pushNotificationsReachTheLeaveAndQuestionnaireScreens() {
        StudentMainActivity main = mainScreen();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // The content type names a leave request with id 5000. The app switches to tab 4, opens
        // the leave list, and from there the leave's detail.
        push("{\"id\":1005,\"title\":\"请假审批\",\"content\":\"你的请假申请，点击查看详情\",\"contentType\":\"leave:5000\",\"sender\":\"201\"}");
        waitUntil(() -> tabs.getCurrentTab() == 4);
        StudentMyLeaveListActivity leaves = open(StudentMyLeaveListActivity.class);
        assertEquals(5000L, started(StudentLeaveDetailActivity.class).getLongExtra("id", -1));

        // A survey message switches to the Message tab and opens the questionnaire with the id it
        // names.
        push("{\"id\":1006,\"title\":\"实习满意度调查\",\"content\":\"您有新的问卷调查，请及时完成\",\"contentType\":\"survey:9001\",\"sender\":\"201\"}");
        waitUntil(() -> tabs.getCurrentTab() == 3);
        assertEquals(9001L, started(QuestionnaireDetailActivity.class).getLongExtra("id", -1));
        waitUntil(() -> {
            try {
                // Polls until both the leave's list (type 3) and the survey's list (type 5) show a
                // read message. The IOException is wrapped because the polled lambda cannot throw
                // checked exceptions.
                return http("POST", "api/listMessage?type=3", token()).contains("\"readStatus\":1")
                        && http("POST", "api/listMessage?type=5", token()).contains("\"readStatus\":1");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void pushNotificationsOfATaskOpenTheCheckInAndTheTaskFromTheTaskTab() {
        StudentMainActivity main = mainScreen();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // A check-in message switches to tab 2 and opens the check-in with id 7101.
        push("{\"id\":1003,\"title\":\"查岗任务\",\"content\":\"你有新的查岗任务，请及时完成\",\"contentType\":\"check:7101\",\"sender\":\"201\"}");
        waitUntil(() -> tabs.getCurrentTab() == 2);
        assertEquals(7101L, started(StudentCheckSignInActivity.class).getLongExtra("id", -1));

        // A task message opens the task with the id after the colon.
        push("{\"id\":1004,\"title\":\"实习文件\",\"content\":\"你有未上传的实习文件，请尽快上传\",\"contentType\":\"task:1\",\"sender\":\"201\"}");
        assertEquals(1L, started(StudentTaskDetailActivity.class).getLongExtra("id", -1));
        waitUntil(() -> {
            try {
                // Both task messages must end up read on the server, which the pattern tests by
                // requiring the read flag twice.
                return http("POST", "api/listMessage?type=4", token()).matches("(?s)(.*\"readStatus\":1){2}.*");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String latestToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        // When the toast carries no text of its own, its view tree is searched breadth first. This
        // can pick a different TextView than a depth-first walk would in nested layouts.
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        if (toast.getView() != null) views.add(toast.getView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView) return ((TextView) v).getText().toString();
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }
}
