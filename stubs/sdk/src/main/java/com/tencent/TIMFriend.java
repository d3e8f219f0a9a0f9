// Stand-in for com.tencent.TIMFriend (Tencent IM SDK): one entry of the login user's friend list.
package com.tencent;

public class TIMFriend {
    private final String identifier;
    private final String remark;
    private final String group;
    private final TIMUserProfile profile;

    TIMFriend(String identifier, String remark, String group, TIMUserProfile profile) {
        this.identifier = identifier;
        this.remark = remark;
        this.group = group;
        this.profile = profile;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getRemark() {
        return remark;
    }

    /** "" for a friend in no group. */
    public String getGroup() {
        return group;
    }

    public TIMUserProfile getTimUserProfile() {
        return profile;
    }
}
