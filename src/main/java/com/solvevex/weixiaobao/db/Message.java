/*
 * One row of table "message": the conversation summary of one fan (fake_id) for one official
 * account (to_uin). It holds the fan's latest message and, in new_number, how many of the fan's
 * messages are still unread. The message screens keep a single row per fan and account: a newer
 * message replaces the old row and adds its unread count. The detailed messages themselves are
 * kept as FakeMessage rows.
 * The column names are the ones DBHelper.onUpgrade copies between table versions.
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "message")
public class Message {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /** The WeChat id of the latest message; the lists are ordered by it, newest first. */
    @DatabaseField(columnName = "msg_id")
    private long msgId;

    /** WeChat message type (1 text, 2 image, 3 voice, ...). */
    @DatabaseField(columnName = "type")
    private int type;

    /** The fan's id on the WeChat platform. */
    @DatabaseField(columnName = "fake_id")
    private String fakeId;

    @DatabaseField(columnName = "nick_name")
    private String nickName;

    /** The name the account gave the fan; empty when none is set. */
    @DatabaseField(columnName = "remark_name")
    private String remarkName;

    @DatabaseField(columnName = "msg_status")
    private int msgStatus;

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

    /** Number of unread messages from this fan; 0 once the conversation was opened. */
    @DatabaseField(columnName = "new_number")
    private int newNumber;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public Message() {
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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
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

    public void setSource(String source) {
        this.source = source;
    }

    public int getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(int newNumber) {
        this.newNumber = newNumber;
    }
}
