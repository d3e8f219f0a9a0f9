// Part of the stand-in backend: accounts, passwords, SMS codes, captcha, tokens, WeChat sign-in
// (the answers WeChat's own servers give are served here too, reached through the app's host
// setting) and the signed-in user's profile.
package com.lantabex.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AccountRoutes {
    /** Wrong SMS codes allowed for a mobile before the image captcha is asked for too. */
    static final int CODE_TRIES = 3;
    static final String CAPTCHA_FIELD = "captchaKey";

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** Captcha texts by key, and wrong SMS codes by mobile. */
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> wrongCodes = new HashMap<>();
    /** Mobiles whose SMS code was checked for a password reset. */
    private final Set<String> verified = new HashSet<>();
    /** WeChat sign-ins: authorization code or openid to the WeChat user, openIdKey to openid. */
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final Map<String, String> openIdKeys = new HashMap<>();
    /** Mobiles whose SMS code and invitation code were checked for registration, to that invitation. */
    private final Map<String, JsonObject> invited = new HashMap<>();

    private AccountRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        AccountRoutes a = new AccountRoutes(server.store);
        server.route("login", a::login);
        server.route("loginCode", r -> a.sendCode(a.existingMobile(r.required("phone"))));
        server.route("sys/user/logout", r -> {
            a.store.userOf(r.token);
            a.store.tokens.remove(r.token);
            return null;
        });
        server.route("sys/token/device/clear", r -> {
            a.store.userOf(r.token).remove("deviceToken");
            return null;
        });
        server.route("saveToken", r -> {
            a.store.userOf(r.token).addProperty("deviceToken", r.required("deviceToken"));
            return null;
        });
        server.route("userInfoOld", r -> new StubServer.Reply(null).with("user", profile(a.store.userOf(r.token))));
        server.route("getPersonalInfo", r -> profile(a.store.userOf(r.token)));
        server.route("userInfo", r -> profile(a.store.userOf(r.token)));
        server.route("systemUserInfo", r -> profile(a.store.userOf(r.token)));
        server.route("getUserSig", r -> "sig-" + a.store.userOf(r.token).get("id").getAsString());
        server.route("changePassword", r -> {
            JsonObject user = a.store.userOf(r.token);
            if (!r.required("oldPassword").equals(user.get("password").getAsString())) {
                throw new StubServer.ApiError(400, "原密码错误");
            }
            user.addProperty("password", a.password(r, "newPassword"));
            return null;
        });

        server.route("forgetPasswordRequestCode", r -> a.sendCode(a.existingMobile(r.required("phone"))));
        server.route("forgetPasswordCodeEquals", r -> {
            String phone = r.required("phone");
            a.checkCode(phone, r.required("code"));
            a.verified.add(phone);
            return null;
        });
        server.route("forgetPassword", a::forgetPassword);

        server.route("sendCodeByRegister", r -> {
            String mobile = r.required("mobile");
            if (a.store.find("users", "mobile", mobile) != null) return 0;
            a.sendCode(mobile);
            return 1;
        });
        server.route("registeredByPhone", a::registeredByPhone);
        server.route("captcha.jpg", r -> a.captcha());
        server.route("appTeacherSendCode", r -> a.sendCode(r.required("mobile")));
        server.route("appTeacherValidate", a::teacherValidate);
        server.route("appTeacherSavePass", a::teacherSavePass);

        server.route("requestCode", r -> {
            a.store.userOf(r.token);
            return a.sendCode(a.freeMobile(r.required("phone")));
        });
        server.route("requestCodeToNew", r -> {
            a.store.userOf(r.token);
            return a.sendCode(a.freeMobile(r.required("phone")));
        });
        server.route("updateMobile", r -> {
            JsonObject user = a.store.userOf(r.token);
            String phone = a.freeMobile(r.required("phone"));
            a.checkCode(phone, r.required("code"));
            user.addProperty("mobile", phone);
            return null;
        });
        server.route("sendVerificationCode", r -> a.sendCode(r.required("oldMobile")));
        server.route("bindMobile", a::bindMobile);
        server.route("checkSchoolRoll", a::checkSchoolRoll);

        server.route("wechatGetCode", r -> a.sendCode(r.required("mobile")));
        server.route("wechatDoBind", a::wechatDoBind);
        server.route("wechatHasBind", a::wechatHasBind);
        server.route("sns/oauth2/access_token", a::wechatAccessToken);
        server.route("sns/userinfo", a::wechatUserInfo);

        server.route("registerCode", r -> {
            String phone = r.required("phone");
            if (a.store.find("users", "mobile", phone) != null) return new StubServer.Reply(null).with("msg", "该手机号已注册");
            return a.sendCode(phone);
        });
        server.route("registerValidate", a::registerValidate);
        server.route("register", a::register);
    }

    /**
     * The user as the profile calls answer it: everything but the password, with the fields also
     * under the names the student screens read (nickname, gender, sid, cellphone, avatar, userId).
     */
    static JsonObject profile(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        String[][] aliases = {{"name", "nickname"}, {"sex", "gender"}, {"studentNo", "sid"}, {"mobile", "cellphone"},
                {"icon", "avatar"}, {"id", "userId"}};
        for (String[] a : aliases) {
            if (user.has(a[0])) copy.add(a[1], user.get(a[0]));
        }
        return copy;
    }

    private JsonObject findAccount(String account) {
        if (account == null) return null;
        for (String field : new String[]{"account", "mobile", "studentNo", "jobNumber"}) {
            JsonObject user = store.find("users", field, account);
            if (user != null && user.has("password")) return user;
        }
        return null;
    }

    /** Password, SMS code or a WeChat openIdKey; the answer carries a new token. */
    private Object login(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user;
        String openIdKey = r.param("openId");
        if (openIdKey != null && !openIdKey.isEmpty()) {
            String openId = openIdKeys.get(openIdKey);
            user = openId == null ? null : store.find("users", "wxOpenId", openId);
            if (user == null) throw new StubServer.ApiError(400, "微信未绑定账号");
        } else {
            String account = r.required("account");
            String secret = r.required("password");
            user = findAccount(account);
            if (user == null) throw new StubServer.ApiError(400, "账号或密码错误");
            String schoolId = r.param("schoolId");
            if (schoolId != null && !schoolId.equals(user.get("schoolId").getAsString())) {
                throw new StubServer.ApiError(400, "账号或密码错误");
            }
            boolean byCode = secret.equals(store.smsCodes.get(string(user, "mobile")));
            if (!byCode && !secret.equals(string(user, "password"))) {
                throw new StubServer.ApiError(400, "账号或密码错误");
            }
            if (byCode) store.smsCodes.remove(string(user, "mobile"));
        }
        return new StubServer.Reply(null).with("token", store.issueToken(user.get("id").getAsLong()));
    }

    /** A reset by a mobile whose SMS code was checked, or by the token of a first login (status 4). */
    private Object forgetPassword(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user;
        String phone = r.param("phone");
        if (phone != null && verified.remove(phone)) {
            user = store.find("users", "mobile", existingMobile(phone));
        } else if (r.token != null && !r.token.isEmpty()) {
            user = store.userOf(r.token);
        } else {
            throw new StubServer.ApiError(400, "请先验证手机号");
        }
        user.addProperty("password", password(r, "password"));
        if (user.get("status").getAsInt() == 4) user.addProperty("status", 1);
        return null;
    }

    private Object registeredByPhone(StubServer.Request r) throws StubServer.ApiError {
        String mobile = r.required("mobile");
        String code = r.required("code");
        if (store.find("users", "mobile", mobile) != null) throw new StubServer.ApiError(400, "此手机号码已存在");
        int wrong = wrongCodes.getOrDefault(mobile, 0);
        if (wrong >= CODE_TRIES) {
            String key = r.param(CAPTCHA_FIELD);
            String text = key == null ? null : captchas.remove(key);
            String answer = r.param("captchaText");
            if (text == null || answer == null || !text.equalsIgnoreCase(answer)) {
                throw new StubServer.ApiError(50006, "图形验证码错误");
            }
        }
        if (!code.equals(store.smsCodes.get(mobile))) {
            wrongCodes.put(mobile, wrong + 1);
            throw wrong + 1 >= CODE_TRIES ? new StubServer.ApiError(40100, "验证码错误次数过多")
                    : new StubServer.ApiError(40101, "验证码错误");
        }
        store.smsCodes.remove(mobile);
        wrongCodes.remove(mobile);
        JsonObject user = new JsonObject();
        user.addProperty("userType", 2);
        user.addProperty("status", 1);
        user.addProperty("mobile", mobile);
        user.addProperty("account", mobile);
        user.addProperty("password", password(r, "password"));
        user.addProperty("name", mobile);
        store.insert("users", user);
        return null;
    }

    /** 1: the roster has this teacher unregistered; -2: not in the roster; -1: registered. */
    private Object teacherValidate(StubServer.Request r) throws StubServer.ApiError {
        String mobile = r.required("mobile");
        checkCode(mobile, r.required("captcha"));
        JsonObject teacher = rosterTeacher(r.required("schoolId"), r.required("jobNumber"));
        int result = teacher == null ? -2 : teacher.has("password") ? -1 : 1;
        return new StubServer.Reply(null).with("result", result);
    }

    private Object teacherSavePass(StubServer.Request r) throws StubServer.ApiError {
        String mobile = r.required("mobile");
        checkCode(mobile, r.required("code"));
        JsonObject teacher = rosterTeacher(r.required("id"), r.required("data"));
        if (teacher == null || teacher.has("password")) throw new StubServer.ApiError(400, "没有可注册的教师信息");
        teacher.addProperty("mobile", mobile);
        teacher.addProperty("password", password(r, "password"));
        return null;
    }

    /** Checks the SMS code and the school's invitation code; answers whether it invites a student. */
    private Object registerValidate(StubServer.Request r) throws StubServer.ApiError {
        String phone = freeMobile(r.required("phone"));
        checkCode(phone, r.required("code"));
        String schoolId = r.required("schoolId");
        for (JsonObject invitation : store.rows("inviteCodes")) {
            if (r.required("inviteCode").equals(string(invitation, "code")) && schoolId.equals(string(invitation, "schoolId"))) {
                invited.put(phone, invitation);
                return invitation.get("userType").getAsInt() == MainRoutes.STUDENT;
            }
        }
        throw new StubServer.ApiError(400, "邀请码无效");
    }

    /** A new account of a mobile checked by registerValidate, of the kind its invitation gives. */
    private Object register(StubServer.Request r) throws StubServer.ApiError {
        String phone = freeMobile(r.required("phone"));
        JsonObject invitation = invited.get(phone);
        if (invitation == null || !r.required("inviteCode").equals(string(invitation, "code"))) {
            throw new StubServer.ApiError(400, "请先验证手机号和邀请码");
        }
        boolean student = invitation.get("userType").getAsInt() == MainRoutes.STUDENT;
        JsonObject school = store.find("schools", "id", string(invitation, "schoolId"));
        JsonObject user = new JsonObject();
        user.add("schoolId", invitation.get("schoolId"));
        user.add("userType", invitation.get("userType"));
        user.addProperty("status", 1);
        user.addProperty("mobile", phone);
        user.addProperty("account", phone);
        user.addProperty("password", password(r, "password"));
        user.addProperty("name", r.required("name"));
        user.addProperty("realName", r.required("name"));
        user.addProperty("nickName", r.param("nickName"));
        user.addProperty("sex", r.intParam("sex", 0));
        user.addProperty(student ? "studentNo" : "jobNumber", r.required("no"));
        if (student) user.addProperty("className", r.required("clazz"));
        user.addProperty("schoolName", school == null ? null : string(school, "name"));
        user.addProperty("nodeTitle", string(invitation, "nodeTitle"));
        user.addProperty("icon", "");
        if (r.param("wxOpenId") != null) user.addProperty("wxOpenId", r.param("wxOpenId"));
        store.insert("users", user);
        invited.remove(phone);
        return null;
    }

    private JsonObject rosterTeacher(String schoolId, String jobNumber) {
        for (JsonObject user : store.rows("users")) {
            if (jobNumber.equals(string(user, "jobNumber")) && schoolId.equals(string(user, "schoolId"))) return user;
        }
        return null;
    }

    /**
     * Checks the school record of a name and student number: "1" when it carries the signed-in
     * user's mobile (or none, and the record is then joined to the user), "0" with the record's
     * mobile when that differs, "-1" when the school has no such record.
     */
    private Object checkSchoolRoll(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        JsonObject record = schoolRecord(r.param("schoolId"), r.param("schoolName"), r.required("name"), r.required("sid"));
        JsonObject answer = new JsonObject();
        String recordMobile = record == null ? null : string(record, "mobile");
        if (record == null) {
            answer.addProperty("result", "-1");
        } else if (recordMobile != null && !recordMobile.equals(r.required("mobile"))) {
            answer.addProperty("result", "0");
            answer.addProperty("oldMobile", recordMobile);
        } else {
            join(record, user);
            user.addProperty("status", 1);
            answer.addProperty("result", "1");
        }
        if (!answer.has("oldMobile")) answer.addProperty("oldMobile", "");
        return answer;
    }

    private JsonObject schoolRecord(String schoolId, String schoolName, String name, String sid) {
        if (schoolId == null && schoolName != null) {
            JsonObject school = store.find("schools", "name", schoolName);
            schoolId = school == null ? null : string(school, "id");
        }
        for (JsonObject row : store.rows("users")) {
            if (sid.equals(string(row, "studentNo")) && name.equals(string(row, "name"))
                    && (schoolId == null || schoolId.equals(string(row, "schoolId")))) return row;
        }
        return null;
    }

    /** The school record's details go to the user's account; the record is then that account's. */
    private void join(JsonObject record, JsonObject user) {
        if (record == user) return;
        for (String field : new String[]{"schoolId", "studentNo", "name"}) {
            if (record.has(field)) user.add(field, record.get(field));
        }
        record.remove("mobile");
        record.remove("studentNo");
        record.addProperty("joinedTo", user.get("id").getAsLong());
    }

    /**
     * Moves a school record from its old mobile to the signed-in user's new one, checked by the SMS
     * code sent to the old mobile (and the image captcha when asked for; result 1 when done).
     */
    private Object bindMobile(StubServer.Request r) throws StubServer.ApiError {
        String oldMobile = r.required("oldMobile");
        checkCode(oldMobile, r.required("code"));
        JsonObject record = store.find("users", "mobile", existingMobile(oldMobile));
        JsonObject user = store.find("users", "mobile", r.required("mobile"));
        store.smsCodes.remove(oldMobile);
        if (user == null) {
            record.addProperty("mobile", r.param("mobile"));
        } else {
            join(record, user);
            user.addProperty("status", 1);
        }
        return null;
    }

    /** Whether the WeChat user has an account, and the key that stands for it in later calls. */
    private Object wechatHasBind(StubServer.Request r) throws StubServer.ApiError {
        String openId = r.required("openId");
        if (!wechatCodes.containsKey(openId)) throw new StubServer.ApiError(400, "微信授权已失效");
        String key = UUID.randomUUID().toString();
        openIdKeys.put(key, openId);
        JsonObject user = store.find("users", "wxOpenId", openId);
        JsonObject answer = new JsonObject();
        answer.addProperty("registered", user != null);
        answer.addProperty("hasMobile", user != null && user.has("mobile"));
        answer.addProperty("openIdKey", key);
        return answer;
    }

    /** Binds a WeChat user to the account of a mobile; result 0 when that mobile has no account. */
    private Object wechatDoBind(StubServer.Request r) throws StubServer.ApiError {
        String mobile = r.required("mobile");
        checkCode(mobile, r.required("code"));
        String openId = openIdKeys.get(r.required("openIdKey"));
        if (openId == null) throw new StubServer.ApiError(400, "微信授权已失效");
        JsonObject user = store.find("users", "mobile", mobile);
        if (user == null) return new StubServer.Reply(null).with("result", 0);
        user.addProperty("wxOpenId", openId);
        return new StubServer.Reply(openId);
    }

    /**
     * Here the openid is "wx-" plus the hex hash of the code, so a code can be reused and always
     * gives the same openid, and appid and secret are not read. WeChat's endpoint takes a one-time
     * code, checks the app's appid and secret, and returns the signing-in user's own openid. It
     * also returns expires_in, refresh_token and scope, which this answer lacks.
     */
    private Object wechatAccessToken(StubServer.Request r) throws StubServer.ApiError {
        String code = r.required("code");
        String openId = "wx-" + Integer.toHexString(code.hashCode());
        wechatCodes.put(openId, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openId);
        answer.addProperty("access_token", UUID.randomUUID().toString());
        return new StubServer.Raw(answer);
    }

    /**
     * The access_token is never read here, and nickname, sex and headimgurl are fixed values.
     * WeChat's userinfo checks the token and returns that user's own profile.
     */
    private Object wechatUserInfo(StubServer.Request r) throws StubServer.ApiError {
        String openId = r.required("openid");
        if (!wechatCodes.containsKey(openId)) throw new StubServer.ApiError(40003, "invalid openid");
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openId);
        answer.addProperty("nickname", "微信用户");
        answer.addProperty("sex", 1);
        answer.addProperty("headimgurl", "");
        answer.addProperty("unionid", "union-" + openId);
        return new StubServer.Raw(answer);
    }

    private StubServer.Binary captcha() {
        String text = Integer.toString(1000 + random.nextInt(9000));
        String key = UUID.randomUUID().toString();
        captchas.put(key, text);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text, 20, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[stub-server] captcha " + key + " = " + text);
        StubServer.Binary reply = new StubServer.Binary(out.toByteArray(), "image/jpeg");
        // The name the app is to send the key under, and the key.
        reply.headers.put("CaptchaId", CAPTCHA_FIELD);
        reply.headers.put("X-Captcha-Cname", key);
        return reply;
    }

    private String sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + ": " + code);
        return null;
    }

    private void checkCode(String mobile, String code) throws StubServer.ApiError {
        if (code == null || !code.equals(store.smsCodes.get(mobile))) throw new StubServer.ApiError(40101, "验证码错误");
    }

    private String existingMobile(String mobile) throws StubServer.ApiError {
        if (store.find("users", "mobile", mobile) == null) throw new StubServer.ApiError(400, "手机号未注册");
        return mobile;
    }

    private String freeMobile(String mobile) throws StubServer.ApiError {
        if (store.find("users", "mobile", mobile) != null) throw new StubServer.ApiError(400, "此手机号码已被使用");
        return mobile;
    }

    private String password(StubServer.Request r, String field) throws StubServer.ApiError {
        String password = r.required(field);
        if (password.length() < 6) throw new StubServer.ApiError(400, "密码长度不足");
        return password;
    }

    private static String string(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }
}
