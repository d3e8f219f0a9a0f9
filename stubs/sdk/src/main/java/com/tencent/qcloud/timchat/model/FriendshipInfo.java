// Stand-in for com.tencent.qcloud.timchat.model.FriendshipInfo (Tencent IM demo "timchat" module):
// the login user's friends by group, refreshed from TIMFriendshipManager whenever FriendshipEvent
// reports a change; its observers are told after each refresh. The map and the group list are the
// same objects for the life of the process, so views may keep them. Group "" (no group) is always first.
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMFriend;
import com.tencent.TIMFriendshipManager;
import com.tencent.qcloud.presentation.event.FriendshipEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FriendshipInfo extends Observable implements Observer {
    private static FriendshipInfo instance;

    private final Map<String, List<FriendProfile>> friends = new HashMap<>();
    private final List<String> groups = new ArrayList<>();

    private FriendshipInfo() {
        FriendshipEvent.getInstance().addObserver(this);
        refresh();
    }

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) instance = new FriendshipInfo();
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        refresh();
        setChanged();
        notifyObservers();
    }

    private void refresh() {
        clear();
        for (TIMFriend f : TIMFriendshipManager.getInstance().queryFriendList()) {
            String group = f.getGroup();
            if (!friends.containsKey(group)) {
                groups.add(group);
                friends.put(group, new ArrayList<>());
            }
            friends.get(group).add(new FriendProfile(f));
        }
    }

    public boolean isFriend(String identify) {
        return getProfile(identify) != null;
    }

    public FriendProfile getProfile(String identify) {
        for (List<FriendProfile> list : friends.values()) {
            for (FriendProfile p : list) {
                if (p.getIdentify().equals(identify)) return p;
            }
        }
        return null;
    }

    public Map<String, List<FriendProfile>> getFriends() {
        return friends;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String[] getGroupsArray() {
        return groups.toArray(new String[0]);
    }

    /** Forgets the friends of the user logging out, leaving the empty group "". */
    public void clear() {
        friends.clear();
        groups.clear();
        groups.add("");
        friends.put("", new ArrayList<>());
    }
}
