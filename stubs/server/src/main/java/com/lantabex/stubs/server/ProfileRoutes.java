// Part of the stand-in backend: the signed-in user's own profile (personal and school details,
// avatar upload), the change of the bound mobile in two steps, the sign-in device bound to each
// student, feedback, the dictionaries the profile picks from, and the online resume's address.
package com.lantabex.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class ProfileRoutes {
    /** isBindDevice: no device bound, another device bound, this device bound. */
    static final int NO_DEVICE = 0;
    static final int OTHER_DEVICE = 1;
    static final int THIS_DEVICE = 2;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private ProfileRoutes(Store store) {
        this.store = store;
    }

    static void register(StubServer server) {
        ProfileRoutes p = new ProfileRoutes(server.store);
        server.route("updatePersonalInfo", p::updatePersonalInfo);
        server.route("updateUser", p::updateUser);
        server.route("getEducationList", r -> p.store.table("educations"));
        server.route("getMajorList", r -> p.store.table("majors"));
        server.route("uploadAvatar", r -> {
            p.store.userOf(r.token).addProperty("icon", p.storedFile(r.required("resPath")));
            return null;
        });
        server.route("changePhoneCode", r -> p.sendCode(p.ownMobile(r, r.required("phone"))));
        server.route("verifyOldMobile", r -> {
            p.checkCode(p.ownMobile(r, r.required("phone")), r.required("code"));
            return null;
        });
        server.route("rebindDeviceCode", r -> p.sendCode(p.ownMobile(r, r.required("phone"))));
        server.route("isBindDevice", p::isBindDevice);
        server.route("bindDevice", p::bindDevice);
        server.route("feedbackInfo", r -> {
            p.store.userOf(r.token);
            JsonObject info = new JsonObject();
            info.add("feedbackType", p.store.table("feedbackTypes"));
            return info;
        });
        server.route("feedback", p::feedback);
    }

    /** A partial change of the personal and school details (a JSON body; absent fields stay). */
    private Object updatePersonalInfo(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String[][] fields = {{"realName", "realName"}, {"sid", "studentNo"}, {"schoolName", "schoolName"},
                {"major", "major"}, {"degree", "degree"}};
        for (String[] f : fields) {
            if (r.param(f[0]) != null) user.addProperty(f[1], r.param(f[0]));
        }
        if (r.param("schoolId") != null) user.addProperty("schoolId", Long.parseLong(r.param("schoolId")));
        if (r.param("birthday") != null) user.addProperty("birthday", Long.parseLong(r.param("birthday")));
        return null;
    }

    /** Changes the fields sent (name, sex, employee number, email, nickname). */
    private Object updateUser(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        for (String field : new String[]{"name", "employeeId", "email", "nickName"}) {
            if (r.param(field) != null) user.addProperty(field, r.param(field));
        }
        // A teacher's name is the real name the teacher's profile and Mine tab show (a student's is the nickname).
        if (r.param("name") != null && user.get("userType").getAsInt() == MainRoutes.TEACHER) user.addProperty("realName", r.param("name"));
        if (r.param("sex") != null) user.addProperty("sex", r.intParam("sex", 0));
        return null;
    }

    private String storedFile(String resPath) throws StubServer.ApiError {
        if (store.find("uploads", "resPath", resPath) == null) throw new StubServer.ApiError(400, "文件不存在");
        return resPath;
    }

    /** 0: the student has no device bound; 1: another device; 2: this one. */
    private Object isBindDevice(StubServer.Request r) throws StubServer.ApiError {
        JsonElement device = store.userOf(r.token).get("device");
        if (device == null) return NO_DEVICE;
        return r.required("uuid").equals(device.getAsJsonObject().get("uuid").getAsString()) ? THIS_DEVICE : OTHER_DEVICE;
    }

    /** Binds this device; replacing another bound device ("force" 1) takes the SMS code of the user's mobile. */
    private Object bindDevice(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String uuid = r.required("uuid");
        JsonElement bound = user.get("device");
        if (bound != null && !uuid.equals(bound.getAsJsonObject().get("uuid").getAsString())) {
            if (!"1".equals(r.param("force"))) throw new StubServer.ApiError(400, "已绑定其他设备");
            checkCode(ownMobile(r, r.required("phone")), r.required("code"));
            store.smsCodes.remove(r.param("phone"));
        }
        JsonObject device = new JsonObject();
        for (String field : new String[]{"uuid", "model", "os", "osVersion"}) device.addProperty(field, r.param(field));
        device.addProperty("bindTime", System.currentTimeMillis());
        user.add("device", device);
        return null;
    }

    private Object feedback(StubServer.Request r) throws StubServer.ApiError {
        JsonObject user = store.userOf(r.token);
        String type = r.required("type");
        boolean known = false;
        for (JsonElement t : store.table("feedbackTypes")) known |= t.getAsString().equals(type);
        if (!known) throw new StubServer.ApiError(400, "没有这个反馈类型");
        JsonObject row = new JsonObject();
        row.addProperty("userId", user.get("id").getAsLong());
        row.addProperty("content", r.required("content"));
        row.addProperty("type", type);
        row.addProperty("contact", r.param("contact"));
        row.addProperty("way", r.intParam("way", 0));
        row.addProperty("time", System.currentTimeMillis());
        store.insert("feedbacks", row);
        return null;
    }

    /** The signed-in user's own mobile, or an error when another number is given. */
    private String ownMobile(StubServer.Request r, String phone) throws StubServer.ApiError {
        JsonElement mobile = store.userOf(r.token).get("mobile");
        if (mobile == null || !mobile.getAsString().equals(phone)) throw new StubServer.ApiError(400, "不是您绑定的手机号");
        return phone;
    }

    private Object sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        store.smsCodes.put(mobile, code);
        System.out.println("[stub-server] SMS to " + mobile + ": " + code);
        return null;
    }

    private void checkCode(String mobile, String code) throws StubServer.ApiError {
        if (!code.equals(store.smsCodes.get(mobile))) throw new StubServer.ApiError(40101, "验证码错误");
    }
}
