/*
 * One row of table "fake_message": a single message a fan (fake_id) sent to an official account
 * (to_uin), as fetched from the WeChat message list. msg_id is the WeChat message id; the message
 * screens look a message up by it before storing, so each message is kept once. is_read is 0
 * until the account's conversation view marks it read.
 * The column names are the ones DBHelper.onUpgrade copies between table versions.
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fake_message")
public class FakeMessage {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "msg_id")
    private long msgId;

    /** WeChat message type (1 text, 2 image, 3 voice, 6 article, 15 video, ...). */
    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "is_read")
    private int isRead;

    /** The fan's id on the WeChat platform. */
    @DatabaseField(columnName = "fake_id")
    private String fakeId;

    @DatabaseField(columnName = "nick_name")
    private String nickName;

    @DatabaseField(columnName = "msg_status")
    private int msgStatus;

    /** The article items of the message as a JSON array string. */
    @DatabaseField(columnName = "multi_item")
    private String multiItem;

    /** The official account the message was sent to. */
    @DatabaseField(columnName = "to_uin")
    private String toUin;

    /** Send time in seconds since the epoch. */
    @DatabaseField(columnName = "date_time")
    private int dateTime;

    @DatabaseField(columnName = "has_reply")
    private int hasReply;

    @DatabaseField(columnName = "content")
    private String content;

    @DatabaseField(columnName = "source")
    private String source;

    /** Voice length in milliseconds. */
    @DatabaseField(columnName = "play_length")
    private int playLength;

    @DatabaseField(columnName = "length")
    private int length;

    @DatabaseField(columnName = "refuse_reason")
    private String refuseReason;

    @DatabaseField(columnName = "cdn_video_url")
    private String cdnVideoUrl;

    @DatabaseField(columnName = "cdn_video_thumb_url")
    private String cdnVideoThumbUrl;

    @DatabaseField(columnName = "copyright_status")
    private int copyRightStatus;

    @DatabaseField(columnName = "copyright_type")
    private int copyRightType;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public FakeMessage() {
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFakeId() {
        return fakeId;
    }

    public void setFakeId(String fakeId) {
        this.fakeId = fakeId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMultiItem() {
        return multiItem;
    }

    public void setMultiItem(String multiItem) {
        this.multiItem = multiItem;
    }

    public void setToUin(String toUin) {
        this.toUin = toUin;
    }

    public int getDateTime() {
        return dateTime;
    }

    public void setDateTime(int dateTime) {
        this.dateTime = dateTime;
    }

    public void setHasReply(int hasReply) {
        this.hasReply = hasReply;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getPlayLength() {
        return playLength;
    }

    public void setPlayLength(int playLength) {
        this.playLength = playLength;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public void setCdnVideoUrl(String cdnVideoUrl) {
        this.cdnVideoUrl = cdnVideoUrl;
    }

    public void setCdnVideoThumbUrl(String cdnVideoThumbUrl) {
        this.cdnVideoThumbUrl = cdnVideoThumbUrl;
    }

    public void setCopyRightStatus(int copyRightStatus) {
        this.copyRightStatus = copyRightStatus;
    }

    public void setCopyRightType(int copyRightType) {
        this.copyRightType = copyRightType;
    }
}
