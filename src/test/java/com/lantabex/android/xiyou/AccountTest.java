/*
 * Drives the app's account flows end to end under Robolectric: each test builds real activities,
 * fills and taps their views through AppTest's type and click helpers, and lets the server's
 * answers arrive on the main looper through waitUntil. The local server started by AppTest holds
 * the seed accounts and records each SMS code it sends, so a test reads the code back with
 * lastSmsCode. Results are checked by the next activity the app starts (started), by UserHelper's
 * login state, or by asking the server directly with http. Every case relies on AppTest resetting
 * the server, the event bus and the local store before it runs.
 */
package com.lantabex.android.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;

import com.elvavio.android.app.helper.UserHelper;
import com.elvavio.android.app.ui.ForgetPasswordActivity;
import com.elvavio.android.app.ui.LoginActivity2;
import com.elvavio.android.app.ui.SetPasswordActivity;
import com.elvavio.android.app.helper.DialogHelper;
import com.elvavio.android.app.helper.XiYouHelper;
import com.elvavio.android.app.ui.BindPhoneForSchoolInfoActivity;
import com.elvavio.android.app.ui.RegisterActivity2;
import com.elvavio.android.app.framgent.StudentRegisterFragment;
import com.elvavio.android.app.framgent.TeacherRegisterFragment;
import com.lantabex.android.xiyou.student.StudentSettingActivity;
import com.lantabex.android.xiyou.student.WebViewActivity;
import com.lantabex.android.xiyou.teacher.School;
import androidx.viewpager.widget.ViewPager;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowDialog;
import com.elvavio.android.app.ui.WechatBindPhoneActivity;
import com.elvavio.android.app.ui.RegisterActivity;
import com.lantabex.android.xiyou.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.elvavio.android.student.activity.StudentGuideActivity;
import com.elvavio.android.teacher.activity.TeacherMainActivity;
import com.elvavio.android.widget.XiYouEditTextView;
import com.elvavio.android.app.model.Result;
import com.elvavio.android.app.model.ResultCallback;
import com.jalsatix.android.Si;
import com.lantabex.android.xiyou.teacher.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The account jobs, from the login screen through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** The view of the register screen's tab that is a fragment of the given class. */
    private static android.view.View tab(RegisterActivity2 register, Class<?> fragment) {
        // A one-element array lets the lambda hand out what it found, since a captured local must
        // be effectively final.
        android.view.View[] found = new android.view.View[1];
        // A pager tab's fragment may get its view only after a later looper pass, so the search
        // repeats until a fragment of that class has a view; if several match, the last one
        // scanned wins.
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : register.getSupportFragmentManager().getFragments()) {
                if (fragment.isInstance(f) && f.getView() != null) found[0] = f.getView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of the latest toast (blankj's toasts carry it in their own view). */
    private static String latestToast() {
        // ShadowToast keeps only the latest toast; null means none has been shown yet, which lets
        // waitUntil poll on this method.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast made from text reports it here; a toast with its own view reports null, so its
        // view tree is searched instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        // Breadth-first walk, so the TextView nearest the root gives the text; a toast view with
        // no TextView in it gives null.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        if (toast.getView() != null) views.add(toast.getView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void studentPasswordLoginStoresTokenAndOpensFirstRunGuide() {
        // login only taps the button; the answer and the next screen come later, and started waits
        // for them.
        login("student1", "pass1234");
        // started drains the queue of started activities until it meets this class, and fails
        // after waitUntil's ten seconds.
        started(StudentGuideActivity.class);
        assertTrue(UserHelper.INSTANCE.isLogin());
        assertEquals(Integer.valueOf(2), UserHelper.INSTANCE.getUser().getUserType());
    }

    @Test
    public void teacherLoginOpensTeacherMain() {
        login("13900000001", "teach1234");
        started(TeacherMainActivity.class);
    }

    @Test
    public void wrongPasswordIsRefusedAndNobodyIsLoggedIn() {
        login("student1", "wrong-password");
        // The toast appears only once the server's refusal has come back, so the check waits for
        // it before reading its text.
        waitUntil(() -> latestToast() != null);
        assertTrue(latestToast().contains("账号或密码错误"));
        assertFalse(UserHelper.INSTANCE.isLogin());
    }

    @Test
    public void codeLoginUsesTheSmsCodeTheServerSent() {
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // In code-login mode passwordEdt takes the SMS code, as typed below.
        click(login, R.id.code_login);
        type(login, R.id.accountEdt, "13800000001");
        click(login, R.id.get_code);
        // The server stores the last code sent to each mobile; null until the request from the tap
        // has reached it.
        waitUntil(() -> server.lastSmsCode("13800000001") != null);
        type(login, R.id.passwordEdt, server.lastSmsCode("13800000001"));
        click(login, R.id.loginBtn);
        started(StudentGuideActivity.class);
        assertTrue(UserHelper.INSTANCE.isLogin());
    }

    @Test
    public void firstLoginSetsAPasswordThenEntersTheApp() {
        login("13800000002", "init1234");
        // The intent the app started carries the screen's start data, so it is passed on to
        // buildActivity.
        Intent set = started(SetPasswordActivity.class);
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        type(screen, R.id.passwordEditTxt, "newpass123");
        click(screen, R.id.confirmBtn);
        started(StudentGuideActivity.class);
        // Logging out first makes the second login prove that the server kept the new password.
        UserHelper.INSTANCE.logout();
        login("13800000002", "newpass123");
        started(StudentGuideActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(screen, R.id.phoneEdt, "13800000001");
        click(screen, R.id.getCode);
        waitUntil(() -> server.lastSmsCode("13800000001") != null);
        type(screen, R.id.codeEdt, server.lastSmsCode("13800000001"));
        type(screen, R.id.passwordFirstEdt, "reset1234");
        type(screen, R.id.passwordSecondEdt, "reset1234");
        click(screen, R.id.confirmBtn);
        // The screen finishes itself once the reset has been answered; only then is logging in
        // with the new password meaningful.
        waitUntil(screen::isFinishing);
        login("student1", "reset1234");
        started(StudentGuideActivity.class);
    }

    /**
     * The WeChat sign-in from the login screen's control, up to the screen that binds a mobile: the
     * WeChat app (a host these machines lack) answers the request, after the user agrees, by
     * handing WXEntryActivity an authorization code.
     */
    private static WechatBindPhoneActivity wechatSignIn(String authCode) {
        // The tap sends the authorization request; no WeChat app answers under Robolectric, so the
        // answer is built below.
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        click(login, R.id.wechat_login);
        // The answer is written the way the WeChat SDK carries it: the auth response serialized
        // into a bundle, plus the token key and send-response content of its message.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = authCode;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app().getPackageName();
        answer.content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        answer.bundle = bundle;
        // The wrapper reports the WeChat app's package name, so the message is sent as if from
        // that app, addressed to this app's package.
        MMessageActV2.send(new android.content.ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer);
        // WXEntryActivity is set up from the intent the SDK started, so it reads the response and
        // exchanges the code; AppTest maps the WeChat API host to the local server.
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        // The exchange leads to the screen that binds a mobile; it is returned so the caller can
        // fill it in.
        return Robolectric.buildActivity(WechatBindPhoneActivity.class, started(WechatBindPhoneActivity.class)).setup().get();
    }

    /**
     * Whether confirming logs in or leads to registration depends on whether the server has an
     * account for this mobile.
     */
    private static void bindMobile(WechatBindPhoneActivity screen, String mobile) {
        type(screen, R.id.mobileEditTxt, mobile);
        click(screen, R.id.getCodeBtn);
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        type(screen, R.id.codeEditTxt, server.lastSmsCode(mobile));
        click(screen, R.id.confirmBtn);
    }

    @Test
    public void wechatSignInBindsTheAccountOfAMobileAndLogsIn() {
        // This mobile belongs to a seed account, so the binding logs straight in.
        bindMobile(wechatSignIn("auth-code-1"), "13800000001");
        started(StudentGuideActivity.class);
        assertEquals("13800000001", UserHelper.INSTANCE.getUser().getMobile());
    }

    @Test
    public void wechatSignInOfAMobileWithoutAccountRegistersAndLogsIn() {
        XiYouHelper.INSTANCE.setSchool(new School(1L, null));
        // This mobile has no account, so binding leads on to RegisterActivity.
        WechatBindPhoneActivity bind = wechatSignIn("auth-code-2");
        bindMobile(bind, "13700000007");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get();
        // The bind step already sent a code to this mobile; it is kept so the wait below can tell
        // when the register screen's own request has produced a new one.
        String bindCode = server.lastSmsCode("13700000007");
        click(register, R.id.getCode);
        waitUntil(() -> !bindCode.equals(server.lastSmsCode("13700000007")));
        type(register, R.id.codeEdt, server.lastSmsCode("13700000007"));
        type(register, R.id.inviteCodeEdt, "XY2019S");
        click(register, R.id.next);
        // Each step goes on half a second after the keyboard is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> register.findViewById(R.id.set_password_input).getVisibility() == android.view.View.VISIBLE);
        type(register, R.id.passwordFirstEdt, "abc12345");
        type(register, R.id.passwordSecondEdt, "abc12345");
        click(register, R.id.next);
        // Same delay after the password step, before the profile section shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> register.findViewById(R.id.set_info_input).getVisibility() == android.view.View.VISIBLE);
        // What the profile fields' edit screens hand back.
        ((android.widget.TextView) register.findViewById(R.id.name)).setText("赵新");
        ((android.widget.TextView) register.findViewById(R.id.sex)).setText("女");
        ((android.widget.TextView) register.findViewById(R.id.no)).setText("2019077");
        ((android.widget.TextView) register.findViewById(R.id.clazz)).setText("2019级");
        // The profile fields are filled directly because their edit screens are not driven here;
        // this tap submits the registration.
        click(register, R.id.next);
        started(StudentGuideActivity.class);
        assertEquals("13700000007", UserHelper.INSTANCE.getUser().getMobile());
        // A user registered through this path must come back with user type 2, the same as the
        // seed student.
        assertEquals(Integer.valueOf(2), UserHelper.INSTANCE.getUser().getUserType());
    }

    @Test
    public void firstRunGuideLeadsToTheStudentMainScreen() {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        // The guide is built afresh rather than from the started intent; the skip button leads to
        // the student main screen.
        StudentGuideActivity guide = Robolectric.buildActivity(StudentGuideActivity.class).setup().get();
        click(guide, R.id.skipBtn);
        started(com.elvavio.android.student.activity.StudentMainActivity.class);
    }

    @Test
    public void expiredTokenForcesReLoginAndLocalLogout() throws Exception {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        // The token ends on the server (as if signed out elsewhere); the next call meets 40014.
        http("POST", "api/sys/user/logout", UserHelper.INSTANCE.getUser().getToken());
        // The login screen is built and its event-bus registration awaited before the call, so it
        // is there when the app reacts to the ended token.
        LoginActivity2 screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        waitUntil(() -> EventBus.getDefault().isRegistered(screen));
        // Any call carrying the token will do; the callbacks are empty because the outcome is
        // checked by the screen started and the local login state.
        Si.getInstance().service.userInfo().enqueue(new ResultCallback<User>() {
            @Override
            public void onResponse(Result<User> result) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        started(LoginActivity2.class);
        // The refused token must also clear the local login, not only open the login screen.
        assertFalse(UserHelper.INSTANCE.isLogin());
    }

    @Test
    public void studentRegistersWithSmsCodeAndEntersTheApp() {
        // The student form is the first tab; tab waits until its fragment has a view.
        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        android.view.View form = tab(register, StudentRegisterFragment.class);
        type(form, R.id.mobileEditTxt, "13700000009");
        click(form, R.id.getCodeBtn);
        waitUntil(() -> server.lastSmsCode("13700000009") != null);
        type(form, R.id.codeEditTxt, server.lastSmsCode("13700000009"));
        type(form, R.id.passwordEditTxt, "abc12345");
        click(form, R.id.registerAndLoginBtn);
        started(StudentGuideActivity.class);
        assertEquals("13700000009", UserHelper.INSTANCE.getUser().getMobile());
    }

    @Test
    public void teacherRegistersFromTheSchoolRosterInTwoSteps() {
        XiYouHelper.INSTANCE.setSchool(new School(1L, null));
        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        ((ViewPager) register.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After the pager moves to item 1, tab waits for the teacher fragment's view.
        android.view.View form = tab(register, TeacherRegisterFragment.class);
        type(form, R.id.mobileEdt, "13700000008");
        click(form, R.id.getCodeBtn);
        waitUntil(() -> server.lastSmsCode("13700000008") != null);
        type(form, R.id.codeEditTxt, server.lastSmsCode("13700000008"));
        // codeEdt is a separate field from codeEditTxt, which holds the SMS code.
        type(form, R.id.codeEdt, "T002");
        click(form, R.id.nextBtn);
        // The password field belongs to the second step and is found only after the first step's
        // answer; until then findViewById gives null.
        waitUntil(() -> form.findViewById(R.id.passwordEdit) != null);
        type(form, R.id.passwordEdit, "teach5678");
        click(form, R.id.registerAndLoginBtn);
        started(TeacherMainActivity.class);
    }

    @Test
    public void accountWithoutMobileOpensTheMobileBindingPage() {
        login("student4", "pass1234");
        // For an account without a mobile the app opens a web page; the binding path is checked in
        // the string form of the intent's extras.
        Intent page = started(WebViewActivity.class);
        assertTrue(String.valueOf(page.getExtras()).contains("open/mobileBind"));
    }

    @Test
    public void schoolRecordOfAnotherMobileIsMovedToTheUsersMobile() throws Exception {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        LoginActivity2 host = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // The dialog is shown directly, with the user's mobile and the mobile of the school
        // record; its positive button starts the binding screen.
        DialogHelper.INSTANCE.showPhoneError(host, "13800000001", "13800000003");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent bind = started(BindPhoneForSchoolInfoActivity.class);
        BindPhoneForSchoolInfoActivity screen = Robolectric.buildActivity(BindPhoneForSchoolInfoActivity.class, bind).setup().get();
        // The binding screen asks for a code to the record's mobile by itself; no tap is needed.
        waitUntil(() -> server.lastSmsCode("13800000003") != null);
        type(screen, R.id.magicEdt, server.lastSmsCode("13800000003"));
        // Typing the code is enough; the screen finishes once the move has been answered.
        waitUntil(screen::isFinishing);
        String me = http("GET", "api/userInfo", UserHelper.INSTANCE.getUser().getToken());
        // The first argument puts the whole body into the failure message.
        assertTrue(me, me.contains("\"studentNo\":\"2019003\""));
    }

    @Test
    public void logoutFromSettingsEndsTheTokenAndReturnsToLogin() throws Exception {
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        // The token is kept before logout, to ask the server afterwards whether it still accepts
        // it.
        String token = UserHelper.INSTANCE.getUser().getToken();
        StudentGuideActivity main = Robolectric.buildActivity(StudentGuideActivity.class).setup().get();
        // The guide screen must be registered on the event bus before the logout, so it is there
        // when the logout takes effect.
        waitUntil(() -> EventBus.getDefault().isRegistered(main));
        StudentSettingActivity settings = Robolectric.buildActivity(StudentSettingActivity.class).setup().get();
        click(settings, R.id.logout);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity2.class);
        assertFalse(UserHelper.INSTANCE.isLogin());
        // After logout the server answers this token with 40014, the same code the expired-token
        // case relies on.
        assertTrue(http("GET", "api/userInfo", token).contains("40014"));
    }

    @Test
    public void studentMainScreenSendsThePushTokenAndSignsInToIm() {
        // Granted before login, as the app's start does for the same permissions.
        grantPermissions(); // as the start asks for them
        login("student1", "pass1234");
        started(StudentGuideActivity.class);
        // The Application's push registration stored the device token.
        waitUntil(() -> !com.blankj.utilcode.util.SPUtils.getInstance().getString("deviceToken").isEmpty());
        // Read once the app's push registration has stored it, for comparison with what the server
        // holds.
        String deviceToken = com.blankj.utilcode.util.SPUtils.getInstance().getString("deviceToken");
        String token = UserHelper.INSTANCE.getUser().getToken();
        // Building the main screen is what sends the push token to the server and signs in to IM.
        Robolectric.buildActivity(com.elvavio.android.student.activity.StudentMainActivity.class).setup();
        // The server is polled until the user's record contains the device token; IOException is
        // wrapped since a BooleanSupplier cannot throw checked exceptions.
        waitUntil(() -> {
            try {
                return http("GET", "api/userInfo", token).contains(deviceToken);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // Finally waits until the IM SDK reports this user as logged in.
        waitUntil(() -> "101".equals(com.tencent.TIMManager.getInstance().getLoginUser()));
    }
}
