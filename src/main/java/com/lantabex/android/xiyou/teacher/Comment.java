/*
 * Holds one comment with boxed getters and setters, so every field may be null. getTypeToPluginKey
 * turns the numeric type back into its plugin key string. Being Serializable, it can be put into a
 * Bundle or an Intent extra as it is.
 */
package com.lantabex.android.xiyou.teacher;

import java.io.Serializable;

/**
 * A comment on an essay, log or summary. commentRefId is -1 for a comment on the essay itself;
 * linkCommentUserName is set when it answers another user's comment. commentTime is in
 * milliseconds, as is createTime. type is the plugin key as a number (1 JOURNAL, 2 SUMMARY,
 * 3 WEEKLY, 4 MONTHLYSUMMARY, as Essay.getPluginKeyToInt gives it).
 */
public class Comment implements Serializable {
    private Long id;
    private Integer commentId;
    private Integer commentRefId;
    private Long refId;
    private String content;
    /**
     * Both times are boxed Longs and stay null when not set, so callers must check them before
     * formatting.
     */
    private Long commentTime;
    private Long createTime;
    private String nickName;
    private String name;
    private String realName;
    private String icon;
    private String linkCommentUserName;
    /**
     * Only the values 1 to 4 have a plugin key. Any other value, or null, gives null from
     * getTypeToPluginKey.
     */
    private Integer type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCommentId() {
        return commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public Integer getCommentRefId() {
        return commentRefId;
    }

    public void setCommentRefId(Integer commentRefId) {
        this.commentRefId = commentRefId;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkCommentUserName() {
        return linkCommentUserName;
    }

    public void setLinkCommentUserName(String linkCommentUserName) {
        this.linkCommentUserName = linkCommentUserName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** The plugin key for type; null for any other type. */
    public String getTypeToPluginKey() {
        // The check comes before the switch because switching on a null Integer would unbox it and
        // throw NullPointerException.
        if (type == null) {
            return null;
        }
        // For example, type 3 gives "WEEKLY", while 0 or 5 fall to default and give null.
        switch (type) {
            case 1:
                return "JOURNAL";
            case 2:
                return "SUMMARY";
            case 3:
                return "WEEKLY";
            case 4:
                return "MONTHLYSUMMARY";
            default:
                return null;
        }
    }
}
