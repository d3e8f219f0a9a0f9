/*
 * Shows a fixed organization tree as an expandable, fully opened list. An embedded JSON string is
 * parsed by Gson into Organization objects. Each top-level entry then builds its sub items through
 * initSub, and the resulting list is handed to an ExpandableItemAdapter bound to a RecyclerView.
 * All of this happens in onCreate, in an order that matters: the layout is set before the
 * RecyclerView is looked up, sub items are built before the adapter receives the list, and
 * expansion runs after the adapter is attached. No state is kept in fields; the adapter holds the
 * parsed objects once onCreate returns.
 */
package com.tencent.qcloud.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantabex.android.xiyou.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Activity with no fields of its own and only an onCreate override, so every time an instance is
 * created it parses the JSON again and builds a new adapter. It passes savedInstanceState to the
 * superclass but never reads it, so nothing of the list (such as which groups are open) is
 * restored from a saved state.
 */
public class OrganizationActivity extends FragmentActivity {


    /**
     * Runs the full setup synchronously on the main thread: inflate the layout, parse the JSON,
     * configure the RecyclerView, build sub items, wrap the objects in the adapter, bind it, then
     * expand everything. Because parsing happens inline here, its cost grows with the size of the
     * string and is paid before the screen can first be drawn. Any exception thrown along the way,
     * such as a parse error or a missing view, escapes onCreate and ends the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first. FragmentActivity restores its fragment state from
        // savedInstanceState during this call. Android also throws SuperNotCalledException when an
        // onCreate override skips the super call, so removing or moving this line breaks the
        // activity at launch.
        super.onCreate(savedInstanceState);
        // Inflates the layout before any view lookup. If this line moved below findViewById, the
        // lookup would search an empty content view and return null, and the later
        // setLayoutManager call would throw a NullPointerException.
        setContentView(R.layout.activity_oragnization);

        // Default Gson settings: JSON keys are matched to Java field names exactly, keys with no
        // matching field in the target class are skipped without error, and a missing key leaves
        // its field at the value the class gives it. A JSON null sets a reference field to null
        // but leaves a primitive field at its default, so a numeric key such as createTime being
        // null never reaches a primitive field as zero through Gson itself.
        Gson gson = new Gson();
        // Fixed organization tree as a JSON array holding one root node. Each node has a numeric
        // id, a value string equal to that id, fid holding its parent's id, a nodePath of
        // slash-separated ancestor ids ending with its own, a children array, and a userList of
        // member records. For example, node 2637 has fid 2636 and nodePath /2632/2633/2636/2637,
        // so it sits four levels down: root 2632, then 2633, then 2636. Leaves use "children":
        // null, which Gson turns into a null field, while an empty userList [] becomes an empty
        // collection.
        String result = "[{\n" +
                "\t\t\"id\": 2632,\n" +
                "\t\t\"label\": \"重庆测试学院\",\n" +
                "\t\t\"value\": \"2632\",\n" +
                "\t\t\"fid\": 1,\n" +
                "\t\t\"description\": null,\n" +
                "\t\t\"principalId\": null,\n" +
                "\t\t\"managerId\": \"5c2fe4e0\",\n" +
                "\t\t\"principalname\": null,\n" +
                "\t\t\"managername\": \"真实姓名(必填)\",\n" +
                "\t\t\"nodeCode\": \"401120\",\n" +
                "\t\t\"status\": 1,\n" +
                "\t\t\"children\": [{\n" +
                "\t\t\t\t\"id\": 2633,\n" +
                "\t\t\t\t\"label\": \"重庆测试1\",\n" +
                "\t\t\t\t\"value\": \"2633\",\n" +
                "\t\t\t\t\"fid\": 2632,\n" +
                "\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\"children\": [{\n" +
                "\t\t\t\t\t\"id\": 2636,\n" +
                "\t\t\t\t\t\"label\": \"年级1\",\n" +
                "\t\t\t\t\t\"value\": \"2636\",\n" +
                "\t\t\t\t\t\"fid\": 2633,\n" +
                "\t\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\"children\": [{\n" +
                "\t\t\t\t\t\t\"id\": 2637,\n" +
                "\t\t\t\t\t\t\"label\": \"班级1\",\n" +
                "\t\t\t\t\t\t\"value\": \"2637\",\n" +
                "\t\t\t\t\t\t\"fid\": 2636,\n" +
                "\t\t\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\t\"children\": null,\n" +
                "\t\t\t\t\t\t\"userList\": [{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"506c2c66\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000001\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": \"\",\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"506c2c66\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": \"400001\",\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"赵一\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\t\t\"password\": null,\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": 1519363251000,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": null,\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 4,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": \"\",\n" +
                "\t\t\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": \"400001\"\n" +
                "\t\t\t\t\t\t\t},\n" +
                "\t\t\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"434469f9\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000002\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": \"\",\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"434469f9\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": \"50000\",\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"钱二\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\t\t\"password\": null,\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": 1518431221000,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": null,\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 4,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": \"\",\n" +
                "\t\t\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": \"50000\"\n" +
                "\t\t\t\t\t\t\t},\n" +
                "\t\t\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"27bfdbc4\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000003\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": \"user1@mail.example\",\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"27bfdbc4\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": \"400000\",\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"张三\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": 1518431175000,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": 1524297103000,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": \"000000000000000001\",\n" +
                "\t\t\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": \"400000\"\n" +
                "\t\t\t\t\t\t\t},\n" +
                "\t\t\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"2600a0d1\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000004\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": null,\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"2600a0d1\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": null,\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"李四\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": 1524297103000,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": null,\n" +
                "\t\t\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": null\n" +
                "\t\t\t\t\t\t\t},\n" +
                "\t\t\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"0b2b933a\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000005\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": null,\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"0b2b933a\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": \"500000\",\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"孙五\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": 1524297103000,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": null,\n" +
                "\t\t\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": \"500000\"\n" +
                "\t\t\t\t\t\t\t},\n" +
                "\t\t\t\t\t\t\t{\n" +
                "\t\t\t\t\t\t\t\t\"id\": \"0042754d\",\n" +
                "\t\t\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"mobile\": \"13000000006\",\n" +
                "\t\t\t\t\t\t\t\t\"email\": \"\",\n" +
                "\t\t\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"type\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"userId\": \"0042754d\",\n" +
                "\t\t\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIds\": \"2637\",\n" +
                "\t\t\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\t\t\"username\": \"200000000001\",\n" +
                "\t\t\t\t\t\t\t\t\"realName\": \"周六\",\n" +
                "\t\t\t\t\t\t\t\t\"nickname\": \"昵称一\",\n" +
                "\t\t\t\t\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"createUserId\": \"1\",\n" +
                "\t\t\t\t\t\t\t\t\"createTime\": 1521892852000,\n" +
                "\t\t\t\t\t\t\t\t\"activateTime\": 1524297103000,\n" +
                "\t\t\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\t\t\t\"userType\": 2,\n" +
                "\t\t\t\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\t\t\t\"idCard\": \"000000000000000002\",\n" +
                "\t\t\t\t\t\t\t\t\"icon\": \"/uploads/images/2018/04/20/6830834704091139.jpg\",\n" +
                "\t\t\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\t\t\"userName\": \"200000000001\"\n" +
                "\t\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t\t],\n" +
                "\t\t\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\t\t\"nodePath\": \"/2632/2633/2636/2637\"\n" +
                "\t\t\t\t\t}],\n" +
                "\t\t\t\t\t\"userList\": [],\n" +
                "\t\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\t\"nodePath\": \"/2632/2633/2636\"\n" +
                "\t\t\t\t}],\n" +
                "\t\t\t\t\"userList\": [{\n" +
                "\t\t\t\t\t\"id\": \"3dc09dd8\",\n" +
                "\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\"mobile\": \"13000000007\",\n" +
                "\t\t\t\t\t\"email\": \"\",\n" +
                "\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\"type\": 1,\n" +
                "\t\t\t\t\t\"userId\": \"3dc09dd8\",\n" +
                "\t\t\t\t\t\"schoolId\": 4917,\n" +
                "\t\t\t\t\t\"nodeIds\": \"2633\",\n" +
                "\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\"username\": \"222222222\",\n" +
                "\t\t\t\t\t\"realName\": \"22222\",\n" +
                "\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\t\"createTime\": 1530678311000,\n" +
                "\t\t\t\t\t\"activateTime\": null,\n" +
                "\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\"userType\": 1,\n" +
                "\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\"idCard\": null,\n" +
                "\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\"userName\": \"222222222\"\n" +
                "\t\t\t\t}],\n" +
                "\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\"nodePath\": \"/2632/2633\"\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"id\": 2634,\n" +
                "\t\t\t\t\"label\": \"测试2\",\n" +
                "\t\t\t\t\"value\": \"2634\",\n" +
                "\t\t\t\t\"fid\": 2632,\n" +
                "\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\"children\": [{\n" +
                "\t\t\t\t\t\"id\": 2639,\n" +
                "\t\t\t\t\t\"label\": \"年级1\",\n" +
                "\t\t\t\t\t\"value\": \"2639\",\n" +
                "\t\t\t\t\t\"fid\": 2634,\n" +
                "\t\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\t\"children\": null,\n" +
                "\t\t\t\t\t\"userList\": [{\n" +
                "\t\t\t\t\t\t\"id\": \"e0dd9b0b\",\n" +
                "\t\t\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\t\t\"mobile\": \"13000000008\",\n" +
                "\t\t\t\t\t\t\"email\": \"user1@mail.example\",\n" +
                "\t\t\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\t\t\"type\": 1,\n" +
                "\t\t\t\t\t\t\"userId\": \"e0dd9b0b\",\n" +
                "\t\t\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\t\t\"nodeIds\": \"2639\",\n" +
                "\t\t\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\t\t\"username\": \"0001\",\n" +
                "\t\t\t\t\t\t\"realName\": \"吴七\",\n" +
                "\t\t\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\t\t\"password\": null,\n" +
                "\t\t\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\t\t\"createTime\": 1518431056000,\n" +
                "\t\t\t\t\t\t\"activateTime\": null,\n" +
                "\t\t\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\t\t\"salt\": null,\n" +
                "\t\t\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\t\t\"status\": 4,\n" +
                "\t\t\t\t\t\t\"userType\": 1,\n" +
                "\t\t\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\t\t\"idCard\": \"000000000000000003\",\n" +
                "\t\t\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\t\t\"userName\": \"0001\"\n" +
                "\t\t\t\t\t}],\n" +
                "\t\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\t\"nodePath\": \"/2632/2634/2639\"\n" +
                "\t\t\t\t}],\n" +
                "\t\t\t\t\"userList\": [],\n" +
                "\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\"nodePath\": \"/2632/2634\"\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"id\": 2635,\n" +
                "\t\t\t\t\"label\": \"测试3\",\n" +
                "\t\t\t\t\"value\": \"2635\",\n" +
                "\t\t\t\t\"fid\": 2632,\n" +
                "\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\"children\": null,\n" +
                "\t\t\t\t\"userList\": [],\n" +
                "\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\"nodePath\": \"/2632/2635\"\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"id\": 2654,\n" +
                "\t\t\t\t\"label\": \"重庆测试4\",\n" +
                "\t\t\t\t\"value\": \"2654\",\n" +
                "\t\t\t\t\"fid\": 2632,\n" +
                "\t\t\t\t\"description\": null,\n" +
                "\t\t\t\t\"principalId\": null,\n" +
                "\t\t\t\t\"managerId\": null,\n" +
                "\t\t\t\t\"principalname\": null,\n" +
                "\t\t\t\t\"managername\": null,\n" +
                "\t\t\t\t\"nodeCode\": null,\n" +
                "\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\"children\": null,\n" +
                "\t\t\t\t\"userList\": [],\n" +
                "\t\t\t\t\"nodeType\": 0,\n" +
                "\t\t\t\t\"nodePath\": \"/2632/2654\"\n" +
                "\t\t\t}\n" +
                "\t\t],\n" +
                "\t\t\"userList\": [{\n" +
                "\t\t\t\t\"id\": \"d5c00fb3\",\n" +
                "\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\"mobile\": \"13000000009\",\n" +
                "\t\t\t\t\"email\": \"\",\n" +
                "\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\"type\": 1,\n" +
                "\t\t\t\t\"userId\": \"d5c00fb3\",\n" +
                "\t\t\t\t\"schoolId\": 2632,\n" +
                "\t\t\t\t\"nodeIds\": \"2632\",\n" +
                "\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\"username\": \"023111\",\n" +
                "\t\t\t\t\"realName\": \"郑八\",\n" +
                "\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\"createUserId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\"createTime\": 1527674236000,\n" +
                "\t\t\t\t\"activateTime\": null,\n" +
                "\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\"qqOpenId\": null,\n" +
                "\t\t\t\t\"status\": 4,\n" +
                "\t\t\t\t\"userType\": 1,\n" +
                "\t\t\t\t\"gender\": 0,\n" +
                "\t\t\t\t\"idCard\": null,\n" +
                "\t\t\t\t\"icon\": null,\n" +
                "\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\"userName\": \"023111\"\n" +
                "\t\t\t},\n" +
                "\t\t\t{\n" +
                "\t\t\t\t\"id\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\"loginName\": null,\n" +
                "\t\t\t\t\"viewName\": null,\n" +
                "\t\t\t\t\"mobile\": \"13000000010\",\n" +
                "\t\t\t\t\"email\": \"user2@mail.example\",\n" +
                "\t\t\t\t\"wxOpenId\": null,\n" +
                "\t\t\t\t\"type\": 1,\n" +
                "\t\t\t\t\"userId\": \"5c2fe4e0\",\n" +
                "\t\t\t\t\"schoolId\": 4917,\n" +
                "\t\t\t\t\"nodeIds\": \"2632\",\n" +
                "\t\t\t\t\"nodeNames\": null,\n" +
                "\t\t\t\t\"username\": \"023110\",\n" +
                "\t\t\t\t\"realName\": \"真实姓名(必填)\",\n" +
                "\t\t\t\t\"nickname\": null,\n" +
                "\t\t\t\t\"password\": \"PASSWORD_HASH_PLACEHOLDER\",\n" +
                "\t\t\t\t\"createUserId\": null,\n" +
                "\t\t\t\t\"createTime\": null,\n" +
                "\t\t\t\t\"activateTime\": 1524297103000,\n" +
                "\t\t\t\t\"emailValidate\": 0,\n" +
                "\t\t\t\t\"mobileValidate\": 0,\n" +
                "\t\t\t\t\"salt\": \"SALT_PLACEHOLDER\",\n" +
                "\t\t\t\t\"lastLoginTime\": null,\n" +
                "\t\t\t\t\"qqOpenId\": \"QQ_OPEN_ID_PLACEHOLDER\",\n" +
                "\t\t\t\t\"status\": 1,\n" +
                "\t\t\t\t\"userType\": 1,\n" +
                "\t\t\t\t\"gender\": 2,\n" +
                "\t\t\t\t\"idCard\": null,\n" +
                "\t\t\t\t\"icon\": \"用户头像url （(BIZKEY:USER_AUTH,BIZID:当前时间戳)）\",\n" +
                "\t\t\t\t\"roleIdList\": null,\n" +
                "\t\t\t\t\"permissions\": null,\n" +
                "\t\t\t\t\"roles\": null,\n" +
                "\t\t\t\t\"menuParameter\": null,\n" +
                "\t\t\t\t\"permissionsId\": null,\n" +
                "\t\t\t\t\"employeeIdOrName\": null,\n" +
                "\t\t\t\t\"nodeIdArrays\": null,\n" +
                "\t\t\t\t\"userIds\": null,\n" +
                "\t\t\t\t\"userName\": \"023110\"\n" +
                "\t\t\t}\n" +
                "\t\t],\n" +
                "\t\t\"nodeType\": 0,\n" +
                "\t\t\"nodePath\": \"/2632\"\n" +
                "\t}]";

        // The anonymous TypeToken subclass captures the full generic type ArrayList<Organization>,
        // which plain Java erases at runtime. Without it, Gson would have to be given
        // ArrayList.class, and the elements would come back as generic maps instead of
        // Organization instances. Code that then treats the elements as Organization, as the loop
        // below does, would fail with a ClassCastException.
        Type type = new TypeToken<ArrayList<Organization>>() {
        }.getType();
        // Produces one Organization per element of the top-level JSON array. With this string that
        // is a single root, id 2632, whose nested children and userList entries are built
        // recursively according to Organization's field types. Malformed JSON or a value that
        // doesn't fit a field's type throws JsonSyntaxException here. A string holding only the
        // JSON literal null would make fromJson return null, and the for loop below would then
        // throw a NullPointerException.
        ArrayList<Organization> listResult = gson.fromJson(result, type);

        // The view id is taken from the generated R class of the com.luck.picture.lib package
        // rather than the app's own R. The lookup succeeds only if the layout inflated above
        // contains a view with the id that this class resolves to. If no such view exists, the
        // result is null and the next line throws. If the view exists but is not a RecyclerView,
        // this assignment throws a ClassCastException.
        RecyclerView recyclerView = findViewById(com.luck.picture.lib.R.id.recyclerView);
        // A RecyclerView lays out no rows until it has a layout manager. LinearLayoutManager with
        // only a context arranges items in a single vertical column, so groups and their expanded
        // sub items appear one under another in adapter order. This is set before the adapter is
        // bound, so the first layout pass already has a manager to use.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // build the expandable sub items of each organization
        for(Organization organization: listResult){
            // Called exactly once on each top-level Organization from the parsed list; with this
            // JSON that is only the root 2632. Deeper nodes such as 2633 or 2637 are reached by
            // this loop only through whatever the root's own initSub does with them. The call
            // happens before the objects are copied into the adapter's list and before expansion,
            // so any sub items it builds are in place when the adapter first reads them.
            organization.initSub();
        }
        // Declared with the raw ArrayList type, so the list it names accepts elements of any type
        // and is not checked against Organization. It is passed to the adapter constructor instead
        // of listResult.
        ArrayList list = new ArrayList<>();
        // Copies the Organization references from the parsed list in their original order, so
        // position 0 holds the root 2632. The objects themselves are shared with listResult, not
        // duplicated, so the sub items built by initSub above are visible through this list. Later
        // changes to listResult do not add or remove entries here.
        list.addAll(listResult);

        // The adapter is built from the copied list, which at this point holds the top-level
        // organizations with their sub items already initialized. Nothing else in this class keeps
        // a reference to the adapter after onCreate; the RecyclerView holds it once the adapter is
        // bound.
        ExpandableItemAdapter organizationAdapter = new ExpandableItemAdapter(list);
        // Attaches the adapter to the RecyclerView that was configured above with its layout
        // manager. expandAll is called only after this binding and after every initSub call, so
        // every group present in the bound list starts out open when the screen first appears.
        organizationAdapter.bindToRecyclerView(recyclerView);
        //全展开
        organizationAdapter.expandAll();
    }

}
