package com.tencent.qcloud.ui;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One node of an organization tree as the server sends it: sub-nodes in children, members in
 * userList. initSub makes both the node's expandable sub items.
 */
public class Organization extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    public static final int TYPE_NODE = 0;
    public static final int TYPE_MEMBER = 1;

    public Integer id;
    public String label;
    public String value;
    public Integer fid;
    public String managername;
    public String nodeCode;
    public Integer status;
    public List<Organization> children;
    public List<Member> userList;
    public Integer nodeType;
    public String nodePath;

    // Depth in the tree, set by the parent's initSub; not part of the JSON.
    private transient int level;

    /**
     * A user belonging to a node.
     */
    public static class Member implements MultiItemEntity {
        public String id;
        public String realName;
        public String mobile;
        public Integer userType;

        transient int level;

        @Override
        public int getItemType() {
            return TYPE_MEMBER;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Adds the sub-nodes, each with its own sub items, then the members; null lists are skipped.
     */
    public void initSub() {
        if (children != null) {
            for (Organization child : children) {
                child.level = level + 1;
                child.initSub();
                addSubItem(child);
            }
        }
        if (userList != null) {
            for (Member member : userList) {
                member.level = level + 1;
                addSubItem(member);
            }
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getItemType() {
        return TYPE_NODE;
    }
}
