package com.vallazo.fs.model;

/** The author of a topic or reply as the SNS domain gives it: memberNum is the user id + 100000. */
public class TopicUser {
    private long memberNum;
    private String avatarThumbnail;
    private String name;

    public long getMemberNum() {
        return memberNum;
    }

    public String getAvatarThumbnail() {
        return avatarThumbnail;
    }

    public String getName() {
        return name;
    }
}
