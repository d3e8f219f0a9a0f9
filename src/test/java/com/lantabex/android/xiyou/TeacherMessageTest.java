/*
 * Exercises the teacher's contacts, notices, school mail, profile and settings flows under
 * Robolectric. Screens are chained by building each one from the intent the app just started.
 * Fragments are found by a breadth-first walk over the activity's fragment manager and every added
 * fragment's child manager, and lists are awaited through rows until their BaseQuickAdapter holds
 * an exact count. Many tests check the UI against the server by calling its routes directly, with
 * the app's token or with a student token from a separate login. Dialogs are driven through the
 * latest shown dialog, and pickers through the content frame's last child.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.teacher.activity.TeacherIMSearchMessageActivity;
import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.elvavio.android.teacher.activity.TeacherMessageActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantabex.android.xiyou.student.TeacherIMSearchActivity;
import com.lantabex.android.xiyou.teacher.BindDeviceActivity;
import com.lantabex.android.xiyou.teacher.BindPhoneActivity;
import com.lantabex.android.xiyou.teacher.ChangePasswordActivity;
import com.lantabex.android.xiyou.teacher.CommentNotifyFragment;
import com.lantabex.android.xiyou.teacher.ContactNode;
import com.lantabex.android.xiyou.teacher.DraftBoxFragment;
import com.lantabex.android.xiyou.teacher.EditUserInfoActivity;
import com.lantabex.android.xiyou.teacher.FeedBackActivity;
import com.lantabex.android.xiyou.teacher.HelpActivity;
import com.lantabex.android.xiyou.teacher.InboxFragment;
import com.lantabex.android.xiyou.teacher.Mail;
import com.lantabex.android.xiyou.teacher.MessageActivity;
import com.lantabex.android.xiyou.teacher.MessageDetailActivity;
import com.lantabex.android.xiyou.teacher.MineFragment;
import com.lantabex.android.xiyou.teacher.NewMessageActivity;
import com.lantabex.android.xiyou.teacher.NotifyActivity;
import com.lantabex.android.xiyou.teacher.QuestionnaireDetailActivity;
import com.lantabex.android.xiyou.teacher.SearchMessage;
import com.lantabex.android.xiyou.teacher.SelectNodeActivity;
import com.lantabex.android.xiyou.teacher.SelectStudentActivity;
import com.lantabex.android.xiyou.teacher.SendBoxFragment;
import com.lantabex.android.xiyou.teacher.SettingActivity;
import com.lantabex.android.xiyou.teacher.SystemNotifyFragment;
import com.lantabex.android.xiyou.teacher.TeacherOrganizationContactsFragment;
import com.lantabex.android.xiyou.teacher.TeacherTaskContactsFragment;
import com.lantabex.android.xiyou.teacher.UserInfoActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sobot.chat.activity.SobotChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.List;

/** The teacher's contacts, notices, school mail, profile and settings, from the teacher's start. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMessageTest extends AppTest {

    /** Signs in as teacher1 and opens the teacher's main screen. */
    private static TeacherMainActivity main() {
        // Each caller gets a fresh login and a new main screen.
        login("teacher1", "teach1234");
        return open(TeacherMainActivity.class);
    }

    /** The main screen's Mine tab, once it shows the teacher. */
    private static View mineTab() {
        TeacherMainActivity main = main();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Clicking the tab view, rather than setting the tab directly, makes the tab host run its
        // own listeners to show the Mine fragment.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        View mine = fragmentView(main, MineFragment.class);
        // Waits for the teacher's name so the fragment has loaded the user before any of its
        // buttons is used.
        waitUntil(() -> "张老师".contentEquals(((TextView) mine.findViewById(R.id.name)).getText()));
        return mine;
    }

    /** The contacts screen, opened from the home's message entry. */
    private static TeacherMessageActivity contacts() {
        TeacherMainActivity main = main();
        // The message button lives in the home fragment's view, so it is looked up there rather
        // than in the activity's own layout.
        click(fragmentView(main, com.elvavio.android.teacher.fragment.TeacherHomeFragment.class), R.id.messageBtn);
        return open(TeacherMessageActivity.class);
    }

    /** The school mail screen, opened from the Mine tab. */
    private static MessageActivity mailbox() {
        click(mineTab(), R.id.schoolMailBtn);
        return open(MessageActivity.class);
    }

    /** Builds the screen the app started, as the system would. */
    private static <T extends Activity> T open(Class<T> screen) {
        // Robolectric does not launch the next activity itself, so the screen is built with the
        // intent the app started, carrying its extras.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The view of the screen's fragment of the given class (also inside other fragments), once it has one. */
    private static View fragmentView(FragmentActivity screen, Class<?> type) {
        // A one-slot array carries the result out of the lambda.
        View[] found = new View[1];
        waitUntil(() -> {
            // Breadth-first over the fragments and their nested children. Later matches overwrite
            // found[0], so the last matching fragment with a view wins.
            ArrayDeque<Fragment> fragments = new ArrayDeque<>(screen.getSupportFragmentManager().getFragments());
            while (!fragments.isEmpty()) {
                Fragment f = fragments.poll();
                if (f.getClass() == type && f.getView() != null) found[0] = f.getView();
                // Only added fragments have their child managers read, since
                // getChildFragmentManager throws on a fragment that is not attached.
                if (f.isAdded()) fragments.addAll(f.getChildFragmentManager().getFragments());
            }
            // The whole tree is scanned again on each poll until a view exists.
            return found[0] != null;
        });
        return found[0];
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    /** The list's adapter once it holds the given number of rows. */
    private static BaseQuickAdapter<?, ?> rows(RecyclerView list, int count) {
        try {
            // Needs both the adapter type and an exact size, so a list that overshoots the count
            // never satisfies the wait.
            waitUntil(() -> list.getAdapter() instanceof BaseQuickAdapter && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == count);
        } catch (AssertionError e) {
            // Rethrows with the data the list did hold, or null with no quick adapter, so a failed
            // wait shows what was there.
            throw new AssertionError("rows: " + (list.getAdapter() instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData() : null), e);
        }
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    /** Lays out a list and answers the view of one of its rows. */
    private static View row(RecyclerView list, int position) {
        // Runs a second of main-looper time first so posted updates reach the adapter before the
        // layout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.measure(0, 0);
        // An 8000-tall layout leaves room for view holders at later positions, such as position 4
        // in the contacts tree.
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View withText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string rather than null when no toast has been shown, so callers can
        // call contains or equals on the result directly.
        if (toast == null) return "";
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        // For toasts with their own view, the first TextView found depth-first is taken as the
        // message.
        View found = toast.getView() == null ? null : firstText(toast.getView());
        return found == null ? "" : ((TextView) found).getText().toString();
    }

    private static View firstText(View v) {
        if (v instanceof TextView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String token() {
        return UserHelper.INSTANCE.getUser().getToken();
    }

    /** The data of a route's answer, called with the given user's token. */
    private static com.google.gson.JsonElement data(String path, String token) throws Exception {
        // Every call is a POST with its parameters in the path's query. Gson's get returns null
        // when the answer has no data member.
        return JsonParser.parseString(http("POST", "api/" + path, token)).getAsJsonObject().get("data");
    }

    /** A token of student1, signed in from another phone. */
    private static String studentToken() throws Exception {
        // A separate login lets student-side routes be queried while the app stays signed in as
        // the teacher.
        return JsonParser.parseString(http("POST", "api/login?account=student1&password=pass1234", null)).getAsJsonObject().get("token").getAsString();
    }

    private static void pressDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void contactsShowTheSchoolAndTheTasksAndAClassCanBeBlocked() throws Exception {
        TeacherMessageActivity screen = contacts();
        RecyclerView list = list(fragmentView(screen, TeacherOrganizationContactsFragment.class));
        // The adapter is kept because each expansion below adds rows to the same data list,
        // growing it from 1 to 3, 4, 5 and 8.
        BaseQuickAdapter<?, ?> adapter = rows(list, 1);
        row(list, 0).performClick(); // the school: its other teacher and its class
        rows(list, 3);
        row(list, 2).performClick(); // the class: its students' level
        rows(list, 4);
        row(list, 3).performClick(); // the level: the students, in the group the screen makes of them
        rows(list, 5);
        // Expanding the group at position 4 adds three rows, at 5 to 7.
        row(list, 4).performClick();
        rows(list, 8);
        assertEquals("王小明", ((ContactNode) adapter.getData().get(5)).getName());
        // The switch sits on the group row. The relation checked afterwards is that of row 6 in
        // the same data list.
        android.widget.Switch block = row(list, 4).findViewById(R.id.blockBtn);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        waitUntil(() -> ((ContactNode) adapter.getData().get(6)).getRelation().getBlock() == 1);
        // The class's node id is URL-encoded. The server's answer must carry block 1, showing the
        // block was stored and not only shown on screen.
        assertTrue(http("POST", "api/getStudentOrganizationContacts?nodeId=students:2019%E7%BA%A7%E8%BD%AF%E4%BB%B6%E6%8A%80%E6%9C%AF1%E7%8F%AD", token())
                .contains("\"relation\":{\"block\":1}"));
        // The task tab lists the teacher's four tasks.
        rows(list(fragmentView(screen, TeacherTaskContactsFragment.class)), 4);
    }

    @Test
    public void searchFindsTheChatsHoldingTheKeywordAndEachChatsMessages() {
        TeacherMessageActivity screen = contacts();
        fragmentView(screen, com.elvavio.android.teacher.fragment.TeacherContactsFragment.class).findViewById(R.id.searchBar).performClick();
        TeacherIMSearchActivity search = open(TeacherIMSearchActivity.class);
        type(search, R.id.keyword, "周报");
        click(search, R.id.searchBtn);
        RecyclerView messages = search.findViewById(R.id.messageRecyclerView);
        // Results are grouped by chat: two chats hold the keyword, and the second holds two
        // matching messages.
        BaseQuickAdapter<?, ?> chats = rows(messages, 2);
        SearchMessage first = (SearchMessage) chats.getData().get(0);
        assertEquals("李新生", first.getWithUsername());
        assertEquals(2, ((SearchMessage) chats.getData().get(1)).getCount());
        row(messages, 1).performClick();
        TeacherIMSearchMessageActivity chat = open(TeacherIMSearchMessageActivity.class);
        // Opening a chat lists only its two matching messages.
        BaseQuickAdapter<?, ?> found = rows(chat.findViewById(R.id.contactRecyclerView), 2);
        assertEquals("好的，周报我看过了", ((SearchMessage) found.getData().get(0)).getMsg().getContent());
    }

    /** Opens the profile's field in its edit screen, enters the value and saves it. */
    private static void editField(UserInfoActivity info, int field, String value) {
        click(info, field);
        EditUserInfoActivity edit = open(EditUserInfoActivity.class);
        type(edit, R.id.info, value);
        click(edit, R.id.action_bar_text_btn);
        // The edit screen finishes after the save, so callers read the profile again only once it
        // is done.
        waitUntil(edit::isFinishing);
    }

    @Test
    public void newNameShowsOnTheProfileAndTheMineTab() {
        click(mineTab(), R.id.user_info);
        UserInfoActivity info = open(UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.name).equals("张老师"));
        editField(info, R.id.name_container, "张明远");
        // Both read the teacher again: each shows the new name.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> text(again, R.id.name).equals("张明远"));
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        View mine = fragmentView(main, MineFragment.class);
        waitUntil(() -> "张明远".contentEquals(((TextView) mine.findViewById(R.id.name)).getText()));
    }

    @Test
    public void profileEditsAndTheNewAvatarComeBackOnTheNextRead() throws Exception {
        grantPermissions();
        // Writes an image file under DCIM on external storage for the picture selector to offer;
        // permissions are granted first.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        click(mineTab(), R.id.user_info);
        UserInfoActivity info = open(UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.schoolSelector).equals("北京实习职业学院 信息工程系"));
        editField(info, R.id.email_container, "zhang@school.example");
        click(info, R.id.change_avatar);
        // The intent is kept so that the result can later be delivered back against it.
        Intent pick = started(PictureSelectorActivity.class);
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        RecyclerView grid = selector.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        ((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).performClick();
        // Robolectric does not pass results between activities by itself, so the selector's result
        // code and intent are handed to the profile screen by hand.
        shadowOf(info).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitUntil(() -> toast().contains("头像修改成功"));
        JsonObject me = data("systemUserInfo", token()).getAsJsonObject();
        assertEquals("zhang@school.example", me.get("email").getAsString());
        // The stored icon must start with files/upload-, which shows the upload reached the
        // server.
        assertTrue(me.get("icon").getAsString().startsWith("files/upload-"));
        // The profile screen shows the new address when it is read again.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> text(again, R.id.email).equals("zhang@school.example"));
    }

    @Test
    public void settingsBindANewPhoneChangeThePasswordAndOpenTheHelp() throws Exception {
        click(mineTab(), R.id.setting);
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.bind_device);
        BindDeviceActivity device = open(BindDeviceActivity.class);
        waitUntil(() -> text(device, R.id.phone).equals("已绑定: 13900000001"));
        click(device, R.id.rebind_phone);
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        type(bind, R.id.phone_edit, "13900000009");
        click(bind, R.id.get_code);
        // The code is read from the server's record of texts sent to the new number, then typed
        // in.
        waitUntil(() -> server.lastSmsCode("13900000009") != null);
        type(bind, R.id.code, server.lastSmsCode("13900000009"));
        click(bind, R.id.action_bar_text_btn);
        waitUntil(bind::isFinishing);
        // The device screen stays open and must show the new number after the bind screen closes.
        waitUntil(() -> text(device, R.id.phone).equals("已绑定: 13900000009"));

        click(settings, R.id.change_password);
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.edit_old_password, "teach1234");
        type(change, R.id.edit_new_password, "teach5678");
        type(change, R.id.et_new_password_again, "teach5678");
        click(change, R.id.action_bar_text_btn);
        waitUntil(change::isFinishing);
        // Logging in with the new password through the API shows the change was stored.
        assertTrue(http("POST", "api/login?account=teacher1&password=teach5678", null).contains("\"token\""));

        click(settings, R.id.help);
        open(HelpActivity.class);
    }

    @Test
    public void feedbackOfAPickedTypeIsSent() {
        click(mineTab(), R.id.feedback);
        FeedBackActivity feedback = open(FeedBackActivity.class);
        waitUntil(() -> !feedback.getTypes().isEmpty());
        click(feedback, R.id.question_type);
        // The picker lies over the screen, its confirm button at the top.
        ViewGroup content = feedback.findViewById(android.R.id.content);
        // Confirming without turning the wheel keeps its first option, which the type field then
        // shows.
        withText(content.getChildAt(content.getChildCount() - 1), "确定").performClick();
        assertEquals("功能建议", text(feedback, R.id.question_type));
        type(feedback, R.id.question_str, "通讯录加载慢");
        click(feedback, R.id.action_bar_text_btn);
        waitUntil(() -> feedback.isFinishing() && toast().equals("反馈提交成功!"));
    }

    @Test
    public void customerServiceOpensTheChat() {
        click(mineTab(), R.id.customerService);
        // The test asserts nothing beyond fetching the intent the app started for the chat screen.
        started(SobotChatActivity.class);
    }

    @Test
    public void contactsShowTheSchoolAgainAfterAnotherTab() {
        TeacherMessageActivity screen = contacts();
        RecyclerView first = list(fragmentView(screen, TeacherOrganizationContactsFragment.class));
        rows(first, 1);
        View tabs = fragmentView(screen, com.elvavio.android.teacher.fragment.TeacherContactsFragment.class);
        androidx.viewpager.widget.ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Moving three pages away without smooth scrolling, then idling the looper, lets the pager
        // release the first page's view before returning to it.
        pager.setCurrentItem(3, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        // The page's view is made again and shows the school once.
        RecyclerView list = list(fragmentView(screen, TeacherOrganizationContactsFragment.class));
        // A different list object shows the view was rebuilt, and a single row shows the school
        // was not added twice.
        assertNotSame(first, list);
        rows(list, 1);
    }

    @Test
    public void commentNotificationsNameTheEssayOfTheReply() {
        click(mineTab(), R.id.message);
        NotifyActivity notify = open(NotifyActivity.class);
        RecyclerView list = list(fragmentView(notify, CommentNotifyFragment.class));
        rows(list, 1);
        assertEquals("李新生回复了你在《认识实习总结》的评论",
                ((TextView) row(list, 0).findViewById(R.id.content)).getText().toString().replaceAll("\\s", ""));
    }

    @Test
    public void questionnaireNoticeIsReadAndOpensTheQuestionnaire() throws Exception {
        TeacherMessageActivity screen = contacts();
        View tabs = fragmentView(screen, com.elvavio.android.teacher.fragment.TeacherContactsFragment.class);
        ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView list = list(fragmentView(screen, SystemNotifyFragment.class));
        rows(list, 1);
        // The badge marks the notice as unread before it is opened.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.badge).getVisibility());
        row(list, 0).performClick();
        // The notice's id must reach the questionnaire screen as the long extra id; -1 is the
        // default when the extra is missing.
        assertEquals(9001L, started(QuestionnaireDetailActivity.class).getLongExtra("id", -1));
        waitUntil(() -> row(list, 0).findViewById(R.id.badge).getVisibility() == View.GONE);
        // The server's type-5 message list must show readStatus 1, so the read state was stored
        // and not only cleared on screen.
        assertTrue(http("POST", "api/listMessage?pageNo=1&pageSize=40&type=5", token()).contains("\"readStatus\":1"));
    }

    /** The inbox of the mail screen, once it has its mail. */
    private static RecyclerView inbox(MessageActivity mail) {
        RecyclerView inbox = list(fragmentView(mail, InboxFragment.class));
        rows(inbox, 1);
        return inbox;
    }

    @Test
    public void inboxMailIsReadAndItsAttachmentDownloaded() throws Exception {
        MessageActivity mail = mailbox();
        row(inbox(mail), 0).performClick();
        MessageDetailActivity detail = open(MessageDetailActivity.class);
        assertEquals("实习周报", text(detail, R.id.title));
        assertEquals("王小明", text(detail, R.id.sender));
        assertEquals("周报.txt", text(detail, R.id.attach));
        click(detail, R.id.fileLayout);
        // Confirms the download dialog, which queues the request with the download manager.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request is taken from index 0, or from index 1 when index 0 is null.
        DownloadManager.Request request = shadowOf(downloads).getRequest(0) != null ? shadowOf(downloads).getRequest(0) : shadowOf(downloads).getRequest(1);
        String uri = shadowOf(request).getUri().toString();
        String path = uri.substring(uri.indexOf('/', "http://".length()) + 1);
        assertEquals("周报模板：本周工作、收获、问题\n", http("GET", path, null));
    }

    /** A sent mail shows its receivers, and no 附件 row when it has no attachment. */
    @Test
    public void sentMailShowsItsReceiversAndNoAttachmentRow() {
        MessageActivity mail = mailbox();
        RecyclerView sent = list(fragmentView(mail, SendBoxFragment.class));
        rows(sent, 1);
        row(sent, 0).performClick();
        MessageDetailActivity detail = open(MessageDetailActivity.class);
        assertEquals("周记提醒", text(detail, R.id.title));
        assertEquals("王小明", text(detail, R.id.receivers));
        assertTrue(detail.findViewById(R.id.receivers).isShown());
        assertFalse(detail.findViewById(R.id.fileLayout).isShown());
    }

    @Test
    public void sentMailReachesTheStudentAndShowsInTheSentBox() throws Exception {
        MessageActivity mail = mailbox();
        click(mail, R.id.action_bar_text_btn);
        NewMessageActivity compose = open(NewMessageActivity.class);
        click(compose, R.id.add_receivers);
        SelectNodeActivity nodes = open(SelectNodeActivity.class);
        RecyclerView tree = nodes.findViewById(R.id.recyclerView);
        rows(tree, 1);
        row(tree, 0).performClick(); // the school: its classes
        // After clicking the school, the tree's single row becomes the class. The wait checks that
        // row's label, since the count stays at 1.
        waitUntil(() -> "2019级软件技术1班".equals(((com.lantabex.android.xiyou.teacher.Node) rows(tree, 1).getData().get(0)).getLabel()));
        row(tree, 0).performClick(); // the class: its students
        SelectStudentActivity students = open(SelectStudentActivity.class);
        RecyclerView picks = students.findViewById(R.id.recyclerView);
        // The class lists three students.
        rows(picks, 3);
        row(picks, 0).performClick();
        click(students, R.id.action_bar_btn);
        waitUntil(() -> text(compose, R.id.receivers).equals("王小明"));
        type(compose, R.id.title, "下周查岗安排");
        type(compose, R.id.content, "周三上午到单位查岗。");
        click(compose, R.id.send);
        waitUntil(compose::isFinishing);
        // The sent box of the still-open mail screen grows from one to two mails, with the new one
        // first.
        BaseQuickAdapter<?, ?> sent = rows(list(fragmentView(mail, SendBoxFragment.class)), 2);
        Mail top = (Mail) sent.getData().get(0);
        assertEquals("下周查岗安排", top.getTitle());
        // The student's side: the mail list of their messages and the conversation of the mail
        // (the one StudentChatActivity reads through listChatItems).
        String student = studentToken();
        assertTrue(http("POST", "api/listMessage?pageNo=1&pageSize=40&type=2", student).contains("\"title\":\"下周查岗安排\""));
        // The sent mail's id opens its conversation on the student's side, which must hold the
        // body.
        assertTrue(http("POST", "api/listChatItems?pageNo=1&pageSize=50&msgId=" + top.getId(), student).contains("周三上午到单位查岗。"));
    }

    @Test
    public void replyReachesTheSenderAndALeftMailIsKeptAsADraft() throws Exception {
        MessageActivity mail = mailbox();
        row(inbox(mail), 0).performClick();
        MessageDetailActivity detail = open(MessageDetailActivity.class);
        click(detail, R.id.action_bar_text_btn);
        NewMessageActivity reply = open(NewMessageActivity.class);
        // Replying fills the title with Re: followed by the original title.
        assertEquals("Re:实习周报", text(reply, R.id.title));
        type(reply, R.id.content, "周报收到，写得不错。");
        click(reply, R.id.send);
        waitUntil(reply::isFinishing);
        // On the student's side, conversation 1008 must hold the reply.
        assertTrue(http("POST", "api/listChatItems?pageNo=1&pageSize=50&msgId=1008", studentToken()).contains("周报收到，写得不错。"));

        click(mail, R.id.action_bar_text_btn);
        NewMessageActivity compose = open(NewMessageActivity.class);
        type(compose, R.id.title, "实习总结要求");
        ((androidx.viewpager.widget.ViewPager) mail.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView draftList = list(fragmentView(mail, DraftBoxFragment.class));
        rows(draftList, 0);
        // Going back from a half-written mail asks whether to keep it, and the positive button
        // keeps it as a draft.
        compose.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(compose::isFinishing);
        BaseQuickAdapter<?, ?> drafts = rows(draftList, 1);
        assertEquals("实习总结要求", ((Mail) drafts.getData().get(0)).getTitle());
        // The server's draft box must also hold the title.
        assertTrue(data("listDraftBox?pageNo=1&pageSize=48", token()).toString().contains("实习总结要求"));
    }

    @Test
    public void mailWithoutReceiversIsNotSent() throws Exception {
        MessageActivity mail = mailbox();
        click(mail, R.id.action_bar_text_btn);
        NewMessageActivity compose = open(NewMessageActivity.class);
        type(compose, R.id.title, "没有收件人");
        click(compose, R.id.send);
        // There is no wait here: the refusal toast must already be shown when the click returns.
        assertEquals("请添加收件人!", toast());
        assertFalse(compose.isFinishing());
        // The server's sent box must not hold the title either.
        assertFalse(http("POST", "api/listSendBox?pageNo=1&pageSize=48", token()).contains("没有收件人"));
    }
}
