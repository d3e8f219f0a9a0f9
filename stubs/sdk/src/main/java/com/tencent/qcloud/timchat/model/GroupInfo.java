// Stand-in for com.tencent.qcloud.timchat.model.GroupInfo (Tencent IM demo "timchat" module): the
// cache of the user's IM groups, emptied at logout. The app uses no IM groups.
package com.tencent.qcloud.timchat.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfo {
    private static final GroupInfo INSTANCE = new GroupInfo();

    private final Map<String, List<String>> groups = new HashMap<>();

    private GroupInfo() {
    }

    public static GroupInfo getInstance() {
        return INSTANCE;
    }

    public void clear() {
        groups.clear();
    }
}
