/*
 * Drives the student's Me tab and the screens it leads to under Robolectric, acting as a user
 * would with clicks, typed text and list taps, then checking the outcome in the UI, in shown
 * toasts and in the personal-info JSON the server returns. Each flow starts with meTab, which logs
 * in, builds the main screen and waits until the tab shows the expected name. Every later screen
 * is built by open from the intent the app itself started, so a click that starts it must come
 * first. Screens are built one by one, not stacked, so results such as an edited text or a picked
 * picture are handed back to the calling screen explicitly with receiveResult.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.app.helper.XiYouHelper;
import com.elvavio.android.app.ui.LoginActivity2;
import com.elvavio.android.app.ui.SelectMajorActivity;
import com.elvavio.android.app.ui.BindPhoneForSchoolInfoActivity;
import com.elvavio.android.app.ui.SelectSchoolActivity;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.student.activity.StudentMainActivity;
import com.elvavio.android.student.activity.StudentMyPracticeAndCreditsScoreActivity;
import com.elvavio.android.student.activity.StudentMyPracticeManualActivity;
import com.elvavio.android.student.activity.StudentReportJobActivity;
import com.elvavio.android.student.fragment.StudentMeFragment;
import com.lantabex.android.xiyou.student.AboutUsActivity;
import com.lantabex.android.xiyou.student.AccountBindActivity;
import com.lantabex.android.xiyou.student.ChangeAvatarActivity;
import com.lantabex.android.xiyou.student.ChangePhoneActivity;
import com.lantabex.android.xiyou.student.ChangePhoneStep2Activity;
import com.lantabex.android.xiyou.student.MyCollectActivity;
import com.lantabex.android.xiyou.student.MyJobActivity;
import com.lantabex.android.xiyou.student.StudentAddressListActivity;
import com.lantabex.android.xiyou.student.StudentBindDeviceActivity;
import com.lantabex.android.xiyou.student.StudentChangePasswordActivity;
import com.lantabex.android.xiyou.student.StudentEditInfoActivity;
import com.lantabex.android.xiyou.student.StudentFeedbackActivity;
import com.lantabex.android.xiyou.student.StudentMyLeaveListActivity;
import com.lantabex.android.xiyou.student.StudentSettingActivity;
import com.lantabex.android.xiyou.student.StudentSignInListActivity;
import com.lantabex.android.xiyou.student.StudentUserInfoActivity;
import com.lantabex.android.xiyou.student.WebViewActivity;
import com.lantabex.android.xiyou.teacher.School;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sobot.chat.activity.SobotChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** The student's Me tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StudentProfileTest extends AppTest {

    /** Logs the student in, opens the main screen and taps its Me tab; answers the tab's view. */
    private static View meTab(String account, String name) {
        // The school chosen at the start (no optional function switched off).
        XiYouHelper.INSTANCE.setSchool(new School(1L, null));
        // Every account used here signs in with this password; the app is expected to go to the
        // guide screen next, and the main screen is then built directly rather than from that
        // intent.
        login(account, "pass1234");
        started(StudentGuideActivity.class);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // Switching tabs makes the fragment and its view later, so the result is polled for below
        // rather than read at once.
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        // A one-slot array holds the view, because the lambda can only capture effectively final
        // locals.
        View[] found = new View[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof StudentMeFragment && f.getView() != null) found[0] = f.getView();
            }
            // Waiting for the name, not just for the view, means the profile request has answered;
            // a view still showing no name or an old one keeps the loop waiting.
            return found[0] != null && name.contentEquals(((TextView) found[0].findViewById(R.id.name)).getText());
        });
        return found[0];
    }

    private static View meTab() {
        // The default account, whose expected name is what most tests wait for.
        return meTab("student1", "王小明");
    }

    /** Builds the screen the app has just started, with the intent it was started with. */
    private static <T extends Activity> T open(Class<T> screen) {
        // Building with the started intent gives the screen the same extras the app passed, so
        // screens that read them see real values.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** From the Me tab to the settings screen. */
    private static StudentSettingActivity settings() {
        // The Me tab is opened and clicked first so the settings screen has been started before
        // open asks for its intent.
        click(meTab(), R.id.setting);
        return open(StudentSettingActivity.class);
    }

    /** From the Me tab to the profile screen, once it shows the profile. */
    private static StudentUserInfoActivity profile(String account, String name) {
        click(meTab(account, name), R.id.info_container);
        StudentUserInfoActivity info = open(StudentUserInfoActivity.class);
        // A phone number beginning with 138 shows the profile has loaded from the server; an empty
        // field means it has not yet.
        waitUntil(() -> !text(info, R.id.phoneEdt).isEmpty() && text(info, R.id.phoneEdt).startsWith("138"));
        return info;
    }

    private static String text(Activity activity, int id) {
        // Reads the shown text of any TextView by id; it throws if the id is missing or is not a
        // TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started edit screen takes the text and its result goes back to the host. */
    private static void edit(Activity host, String text) {
        // The request intent is kept, because receiveResult matches the result to the request that
        // started the edit screen.
        Intent request = started(StudentEditInfoActivity.class);
        StudentEditInfoActivity edit = Robolectric.buildActivity(StudentEditInfoActivity.class, request).setup().get();
        type(edit, R.id.info, text);
        click(edit, R.id.action_bar_text_btn);
        // The edit screen finishes only after its save, so its result code and intent are read
        // once it is finishing.
        waitUntil(edit::isFinishing);
        // Hands the edit screen's result to the host's result callback, as the system would when
        // the started screen closes.
        shadowOf(host).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Taps the row of a list as the user would. */
    private static void tapRow(RecyclerView list, int position) {
        // Without a measure and layout the list binds no rows, and
        // findViewHolderForAdapterPosition answers null for a row that is not laid out.
        list.measure(0, 0);
        // A tall layout lets every row in these short lists be laid out at once, so any position
        // can be tapped.
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View withText(View root, String text) {
        // A subtree that is invisible or gone is skipped whole, so a hidden button with the same
        // text is never returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly; a TextView reading "确定!" would not match "确定".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first: the first match in child order wins, and null comes back if nothing
                // matches.
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String me() throws java.io.IOException {
        // Fetches the signed-in user's profile with that user's token and gives back the raw
        // response body; callers check substrings, so spacing and quoting in the JSON matter.
        return http("GET", "api/getPersonalInfo", UserHelper.INSTANCE.getUser().getToken());
    }

    /** The texts of every toast shown so far, a line each (blankj's toasts carry theirs in their own view). */
    private static String toast() {
        StringBuilder texts = new StringBuilder();
        // Toasts from the app's toast library put their text in their own view, so each shown
        // toast's view tree is walked breadth first for every TextView in it.
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
            if (toast.getView() != null) views.add(toast.getView());
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v instanceof TextView) texts.append(((TextView) v).getText()).append('\n');
                if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        // The text of the latest toast is added last, which covers plain toasts that carry text
        // without a custom view.
        return texts.append(ShadowToast.getTextOfLatestToast()).toString();
    }

    /**
     * Every row of the Me tab must start its own screen, and the score row must start with the
     * score shown as practice points.
     */
    @Test
    public void meTabShowsTheProfileAndEachEntryOpensItsScreen() {
        View me = meTab();
        assertEquals("北京实习职业学院", ((TextView) me.findViewById(R.id.schoolSelector)).getText().toString());
        // The two arrays run in parallel: clicking entries[i] must start screens[i], so an entry
        // added to one needs its screen in the other.
        int[] entries = {R.id.avatar, R.id.info_container, R.id.setting, R.id.sign_in_container, R.id.address_container,
                R.id.leave_container, R.id.job_container, R.id.collect_container, R.id.manualContainer, R.id.myJobsContainer};
        Class<?>[] screens = {ChangeAvatarActivity.class, StudentUserInfoActivity.class, StudentSettingActivity.class,
                StudentSignInListActivity.class, StudentAddressListActivity.class, StudentMyLeaveListActivity.class,
                MyJobActivity.class, MyCollectActivity.class, StudentMyPracticeManualActivity.class, StudentReportJobActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(me, entries[i]);
            started(screens[i]);
        }
        // The school shows practice points: the score entry is labelled so and opens them.
        waitUntil(() -> me.findViewById(R.id.score_container).getVisibility() == View.VISIBLE);
        waitUntil(() -> "实践积分".contentEquals(((TextView) me.findViewById(R.id.scoreTxt)).getText()));
        click(me, R.id.score_container);
        // The default of -1 keeps a missing extra from passing; the score screen must be asked to
        // show its score in way 1.
        assertEquals(1, started(StudentMyPracticeAndCreditsScoreActivity.class).getIntExtra("KEY_SHOW_SCORE_WAY", -1));
        click(me, R.id.onlineResumeContainer);
        // Only the URL's scheme is checked, not the page it points to.
        assertTrue(started(WebViewActivity.class).getStringExtra("url").startsWith("http"));
    }

    /**
     * Leaving the Me tab and coming back must show the profile again in a freshly made view.
     */
    @Test
    public void meTabShowsTheProfileAgainAfterAnotherTab() {
        View me = meTab();
        FragmentActivity main = (FragmentActivity) me.getContext();
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        // One second of virtual time lets the first tab settle before switching back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        // The tab's view is made again and registers for its events once more.
        waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StudentMeFragment
                && f.getView() != null && f.getView() != me
                && "王小明".contentEquals(((TextView) f.getView().findViewById(R.id.name)).getText())));
    }

    /**
     * A student whose school details are not yet confirmed fills each of them in and submits, and
     * the server must then mark the profile confirmed.
     */
    @Test
    public void unconfirmedStudentFillsSchoolDetailsAndPassesTheSchoolRollCheck() throws Exception {
        // This account starts without confirmed school details, so the submit button is shown.
        StudentUserInfoActivity info = profile("student6", "新同学");
        // The submit button is weighed when a name or number comes back, so the school comes first.
        click(info, R.id.schoolTxt);
        SelectSchoolActivity school = open(SelectSchoolActivity.class);
        RecyclerView schools = school.findViewById(R.id.recyclerView);
        // Four schools must be loaded before a row can be tapped by its position.
        waitUntil(() -> schools.getAdapter().getItemCount() == 4);
        tapRow(schools, 1); // sorted by pinyin: 安徽工业学校, 北京实习职业学院, ...
        waitUntil(() -> text(info, R.id.schoolTxt).equals("北京实习职业学院"));
        click(info, R.id.nameTxt);
        // Each edit runs the edit screen and hands its result back, so the name field on the
        // profile updates before the next field is clicked.
        edit(info, "郑同学");
        click(info, R.id.numberTxt);
        edit(info, "2019008");
        click(info, R.id.majorTxt);
        SelectMajorActivity major = open(SelectMajorActivity.class);
        RecyclerView majors = major.findViewById(R.id.recyclerView);
        waitUntil(() -> majors.getAdapter().getItemCount() == 4);
        tapRow(majors, 3); // 电子商务, 会计, 计算机网络技术, 软件技术
        waitUntil(() -> text(info, R.id.majorTxt).equals("软件技术"));
        click(info, R.id.levelTxt);
        // The level picker is a dialog or sheet in the profile's window; its confirm button is
        // found by text, as it has no id used here.
        waitUntil(() -> withText(info.getWindow().getDecorView(), "确定") != null);
        // Confirming without moving the picker takes its starting value, which is expected to be
        // the level below.
        withText(info.getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> text(info, R.id.levelTxt).equals("中专"));

        click(info, R.id.submitBtn);
        // A successful submit closes the profile screen; the server record is then read to check
        // every field.
        waitUntil(info::isFinishing);
        String me = me();
        // Status 1 is expected once the school details are confirmed.
        for (String field : new String[]{"\"realName\":\"郑同学\"", "\"sid\":\"2019008\"", "\"schoolName\":\"北京实习职业学院\"",
                "\"major\":\"软件技术\"", "\"degree\":\"中专\"", "\"status\":1"}) {
            assertTrue(me, me.contains(field));
        }
    }

    /**
     * The school record for this number already holds another mobile; confirming the dialog leads
     * to binding it by the SMS code sent there.
     */
    @Test
    public void schoolRecordOfAnotherMobileIsBoundAndTheProfileIsConfirmed() throws Exception {
        StudentUserInfoActivity info = profile("student6", "新同学");
        click(info, R.id.schoolTxt);
        SelectSchoolActivity school = open(SelectSchoolActivity.class);
        RecyclerView schools = school.findViewById(R.id.recyclerView);
        waitUntil(() -> schools.getAdapter().getItemCount() == 4);
        tapRow(schools, 1);
        click(info, R.id.nameTxt);
        edit(info, "赵同学");
        click(info, R.id.numberTxt);
        edit(info, "2019003");
        // The record holds another mobile: the code sent to it binds the record to this one.
        click(info, R.id.submitBtn);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent request = started(BindPhoneForSchoolInfoActivity.class);
        BindPhoneForSchoolInfoActivity bind = Robolectric.buildActivity(BindPhoneForSchoolInfoActivity.class, request).setup().get();
        // The code is read from the server's record of codes sent to the mobile held in the school
        // record, not to the student's own number.
        waitUntil(() -> server.lastSmsCode("13800000003") != null);
        // Typing the code alone is expected to bind, since no button is clicked after it.
        type(bind, R.id.magicEdt, server.lastSmsCode("13800000003"));
        waitUntil(bind::isFinishing);
        // Only the result code is passed; the profile is expected to reload on its own after a
        // successful bind.
        shadowOf(info).receiveResult(request, shadowOf(bind).getResultCode(), null);
        waitUntil(() -> info.findViewById(R.id.schoolInfoFilledImg).getVisibility() == View.VISIBLE);
        // Once confirmed, the profile hides the submit button and shows the filled marker instead.
        assertEquals(View.GONE, info.findViewById(R.id.submitBtn).getVisibility());
        assertTrue(me().contains("\"status\":1"));
    }

    /**
     * The nickname edit saves straight to the server from the edit screen, without handing a
     * result back.
     */
    @Test
    public void nicknameIsChangedAndSaysSo() throws Exception {
        StudentUserInfoActivity info = profile("student1", "王小明");
        click(info, R.id.nick_name_container);
        StudentEditInfoActivity edit = open(StudentEditInfoActivity.class);
        type(edit, R.id.info, "小明同学");
        click(edit, R.id.action_bar_text_btn);
        waitUntil(edit::isFinishing);
        // toast() gathers every toast shown so far, so the success text may come from any of them.
        assertTrue(toast().contains("修改成功"));
        assertTrue(me().contains("小明同学"));
    }

    /**
     * A picture on storage is picked in the app's photo selector and uploaded as the avatar, and
     * its file must then be fetched by the path the profile gives.
     */
    @Test
    public void newAvatarIsUploadedAndComesBackWithTheProfile() throws Exception {
        // Storage permissions are needed for the selector to list the picture written below.
        grantPermissions();
        // A picture on the phone's storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        // The folder may not exist on a fresh emulated storage, so it is made first.
        photo.getParentFile().mkdirs();
        // The decoded bytes become the picture file the selector will list.
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        click(meTab(), R.id.avatar);
        ChangeAvatarActivity avatar = open(ChangeAvatarActivity.class);
        click(avatar, R.id.avatar);
        // The intent is kept so the selector's result can be matched to this request later.
        Intent pick = started(PictureSelectorActivity.class);
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, pick).setup().get();
        RecyclerView grid = selector.findViewById(R.id.recyclerView);
        // The grid binds no cells until measured and laid out, as with tapRow.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        // The first cell takes a photo; the second is the picture, picked with its check mark.
        ((ViewGroup) grid.findViewHolderForAdapterPosition(1).itemView).getChildAt(1).performClick();
        // Picking must close the selector on the tap itself, without any wait.
        assertTrue(selector.isFinishing());
        shadowOf(avatar).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The upload runs after the result is handed back, so its success toast is awaited.
        waitUntil(() -> toast().contains("头像修改成功"));
        String me = me();
        // The icon path lives under data.icon in the profile JSON.
        String icon = com.google.gson.JsonParser.parseString(me).getAsJsonObject().getAsJsonObject("data").get("icon").getAsString();
        assertTrue(me, icon.startsWith("files/upload-"));
        // The uploaded file is fetched without a token, and a non-empty body shows it was stored.
        assertTrue(http("GET", "api/" + icon, null).length() > 0);
    }

    /**
     * An email entered on the account binding screen is saved and shown, and the server profile
     * then holds it.
     */
    @Test
    public void emailIsBoundFromTheAccountBindingScreen() throws Exception {
        StudentUserInfoActivity info = profile("student1", "王小明");
        click(info, R.id.bind_account);
        AccountBindActivity bind = open(AccountBindActivity.class);
        // The binding screen has loaded once the account's phone number shows.
        waitUntil(() -> text(bind, R.id.phoneEdt).equals("13800000001"));
        click(bind, R.id.bind_email);
        // The email is typed in the shared edit screen, whose result goes back to the binding
        // screen rather than the profile.
        edit(bind, "wxm@school.example");
        waitUntil(() -> text(bind, R.id.email).equals("wxm@school.example"));
        assertTrue(me().contains("\"email\":\"wxm@school.example\""));
    }

    /**
     * Sex is chosen with a picker in the edit screen, and female is saved on the server as 2.
     */
    @Test
    public void sexIsChangedWithItsPicker() throws Exception {
        StudentUserInfoActivity info = profile("student1", "王小明");
        click(info, R.id.sex_container);
        StudentEditInfoActivity edit = open(StudentEditInfoActivity.class);
        // The picker stands in the text field's place.
        assertFalse(edit.findViewById(R.id.info).isShown());
        click(edit, R.id.female);
        click(edit, R.id.action_bar_text_btn);
        waitUntil(edit::isFinishing);
        assertTrue(me().contains("\"sex\":2"));
    }

    /**
     * Changing the phone needs a code sent to the old number and then one sent to the new number,
     * after which only the new number signs in.
     */
    @Test
    public void phoneNumberIsChangedInTwoStepsWithSmsCodes() {
        StudentUserInfoActivity info = profile("student1", "王小明");
        click(info, R.id.bindPhone);
        ChangePhoneActivity step1 = open(ChangePhoneActivity.class);
        waitUntil(() -> text(step1, R.id.phone_num).contains("13800000001"));
        click(step1, R.id.getCode);
        // The code must have been sent before it can be read and typed.
        waitUntil(() -> server.lastSmsCode("13800000001") != null);
        type(step1, R.id.codeEdt, server.lastSmsCode("13800000001"));
        click(step1, R.id.btn);
        ChangePhoneStep2Activity step2 = open(ChangePhoneStep2Activity.class);
        type(step2, R.id.phoneEdt, "13700000077");
        click(step2, R.id.getCode);
        // The second code goes to the new number, so it is read under that number.
        waitUntil(() -> server.lastSmsCode("13700000077") != null);
        type(step2, R.id.codeEdt, server.lastSmsCode("13700000077"));
        click(step2, R.id.btn);
        // The old session ends; the new number signs in.
        started(LoginActivity2.class);
        // Signing in with the new number and the old password must reach the guide screen.
        login("13700000077", "pass1234");
        started(StudentGuideActivity.class);
    }

    /**
     * The image cache size must show in kilobytes and drop to zero after clearing, with a success
     * toast.
     */
    @Test
    public void settingsShowTheImageCacheSizeAndClearIt() throws Exception {
        // Glide outlives a case; each case's files are elsewhere.
        com.bumptech.glide.Glide.tearDown();
        File cache = com.bumptech.glide.Glide.getPhotoCacheDir(app());
        // A 2048-byte file puts the cache in the kilobyte range, so the size text must end in KB.
        Files.write(new File(cache, "seen-image.0").toPath(), new byte[2048]);
        StudentSettingActivity settings = settings();
        assertTrue(text(settings, R.id.cache_size).endsWith("KB"));
        click(settings, R.id.clear_cache);
        // Clearing runs off the main thread; up to 20 rounds each advance one virtual second and
        // sleep 50 ms real time, so about one second of real waiting at most.
        for (int i = 0; i < 20 && !text(settings, R.id.cache_size).equals("0.0B"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // After the loop the size must read exactly 0.0B, or the test fails here.
        assertEquals("0.0B", text(settings, R.id.cache_size));
        assertTrue(toast().contains("清除缓存成功"));
    }

    /**
     * The phone is bound as the sign-in device once the device screen has its permissions, and the
     * button is disabled afterwards.
     */
    @Test
    public void thisPhoneIsBoundAsTheSignInDevice() {
        grantPermissions();
        StudentSettingActivity settings = settings();
        click(settings, R.id.bind_device);
        StudentBindDeviceActivity device = open(StudentBindDeviceActivity.class);
        // The screen's own last permission request is read, so every permission it asked for is
        // answered.
        String[] asked = shadowOf(device).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permission callback is called by hand with every requested permission granted, as
        // the system would after the user agrees.
        device.onRequestPermissionsResult(shadowOf(device).getLastRequestedPermission().requestCode, asked, granted);
        // No device is bound for this account yet, so the screen must first say so.
        waitUntil(() -> text(device, R.id.status).equals("未绑定设备"));
        click(device, R.id.btn);
        waitUntil(() -> text(device, R.id.status).equals("设备已绑定") && !device.findViewById(R.id.btn).isEnabled());
        assertEquals(View.VISIBLE, device.findViewById(R.id.changeTxt).getVisibility());
    }

    @Test
    public void anotherBoundPhoneIsReplacedWithTheSmsCodeOfTheUsersMobile() throws Exception {
        grantPermissions();
        StudentSettingActivity settings = settings();
        // The student's old phone is bound.
        http("POST", "api/bindDevice?uuid=old-phone&model=X1&os=Android&osVersion=9&force=0", UserHelper.INSTANCE.getUser().getToken());
        click(settings, R.id.bind_device);
        StudentBindDeviceActivity device = open(StudentBindDeviceActivity.class);
        // The callback gets request code 666 and the phone-state permission directly, not the
        // screen's recorded request.
        device.onRequestPermissionsResult(666, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> text(device, R.id.btn).equals("更换手机"));
        click(device, R.id.btn);
        waitUntil(() -> device.findViewById(R.id.code_input).getVisibility() == View.VISIBLE);
        // Picks a code sure to be wrong: if the last code sent was 000000, 111111 is typed,
        // otherwise 000000.
        type(device, R.id.codeEdt, "000000".equals(server.lastSmsCode("13800000001")) ? "111111" : "000000");
        click(device, R.id.btn);
        // A wrong code must be refused with a toast and leave the screen usable.
        waitUntil(() -> toast().contains("验证码错误"));
        type(device, R.id.codeEdt, server.lastSmsCode("13800000001"));
        click(device, R.id.btn);
        // Success disables the button and shows the change link, as for a first binding.
        waitUntil(() -> !device.findViewById(R.id.btn).isEnabled() && device.findViewById(R.id.changeTxt).getVisibility() == View.VISIBLE);
    }

    /**
     * After a password change the session ends and only the new password signs in.
     */
    @Test
    public void passwordIsChangedAndTheNewOneSignsIn() {
        StudentSettingActivity settings = settings();
        click(settings, R.id.change_password);
        StudentChangePasswordActivity change = open(StudentChangePasswordActivity.class);
        type(change, R.id.old_password, "pass1234");
        type(change, R.id.new_password, "abc12345");
        type(change, R.id.new_password_again, "abc12345");
        click(change, R.id.confirmBtn);
        // The login screen starts and the local user is logged out before signing in again.
        started(LoginActivity2.class);
        assertFalse(UserHelper.INSTANCE.isLogin());
        login("student1", "abc12345");
        started(StudentGuideActivity.class);
    }

    @Test
    public void wrongOldPasswordOrMismatchedNewOnesChangeNothing() {
        StudentSettingActivity settings = settings();
        click(settings, R.id.change_password);
        StudentChangePasswordActivity change = open(StudentChangePasswordActivity.class);
        type(change, R.id.old_password, "pass1234");
        type(change, R.id.new_password, "abc12345");
        type(change, R.id.new_password_again, "abc12346");
        click(change, R.id.confirmBtn);
        waitUntil(() -> toast().contains("两次密码输入不一致"));
        type(change, R.id.old_password, "wrong-pass1");
        // Retyping the second new password makes the wrong old password the only fault left.
        type(change, R.id.new_password_again, "abc12345");
        click(change, R.id.confirmBtn);
        waitUntil(() -> toast().contains("原密码错误"));
        // Neither fault may close the change screen.
        assertFalse(change.isFinishing());
        // Signing in again with the first password shows it was never changed.
        UserHelper.INSTANCE.logout();
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
    }

    @Test
    public void feedbackOfAChosenTypeIsSent() {
        StudentSettingActivity settings = settings();
        click(settings, R.id.feed_back);
        StudentFeedbackActivity feedback = open(StudentFeedbackActivity.class);
        RecyclerView types = feedback.findViewById(R.id.recyclerView);
        // Three feedback types must load before the second is tapped.
        waitUntil(() -> types.getAdapter().getItemCount() == 3);
        tapRow(types, 1);
        type(feedback, R.id.content, "签到页面打不开");
        type(feedback, R.id.contact, "13800000001");
        click(feedback, R.id.action_bar_text_btn);
        // Sending must both close the screen and show the success toast.
        waitUntil(() -> feedback.isFinishing() && toast().contains("反馈提交成功!"));
    }

    @Test
    public void aboutUsShowsTheAppVersion() {
        StudentSettingActivity settings = settings();
        click(settings, R.id.about_us);
        AboutUsActivity about = open(AboutUsActivity.class);
        // The version reads like V1.2.3(45): a V, any text, then digits in parentheses.
        assertTrue(text(about, R.id.version).matches("V.*\\(\\d+\\)"));
    }

    @Test
    public void webPageOpensTheCustomerServiceChat() throws Exception {
        click(meTab(), R.id.onlineResumeContainer);
        WebViewActivity page = open(WebViewActivity.class);
        // The page calls appJS.goServer(), as its customer-service button does.
        android.webkit.WebView web = null;
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(page.findViewById(R.id.webView));
        while (web == null && !views.isEmpty()) {
            View v = views.poll();
            if (v instanceof android.webkit.WebView) web = (android.webkit.WebView) v;
            else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        // The object the page would call as appJS is taken from the shadow web view.
        Object js = shadowOf(web).getJavascriptInterface("appJS");
        // Called by reflection, since its class is not referenced here; goServer must start the
        // customer service chat screen.
        js.getClass().getMethod("goServer").invoke(js);
        started(SobotChatActivity.class);
    }
}
