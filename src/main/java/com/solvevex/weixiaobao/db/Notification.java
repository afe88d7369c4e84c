/*
 * One row of table "notification": a WeChat system notification of one official account. The
 * account is matched through fake_id, which holds the account's original id (not its fakeId).
 * new_number marks the read state the way the notification screens count it: 0 is unread (counted
 * in the badges) and 1 is read.
 * The rows are written when the notifications are fetched after an MP login
 * (MyApplication.getNotificationList); notify_id, the notice's id on the WeChat platform, keeps
 * a notice from being stored twice for the same account.
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notification")
public class Notification {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /** Original id of the official account the notification belongs to. */
    @DatabaseField(columnName = "fake_id")
    private String fakeId;

    /** The notice's id on the WeChat platform. */
    @DatabaseField(columnName = "notify_id")
    private String notifyId;

    @DatabaseField(columnName = "title")
    private String title;

    /** HTML text of the notification. */
    @DatabaseField(columnName = "content")
    private String content;

    /** Time of the notice in seconds since the epoch. */
    @DatabaseField(columnName = "date_time")
    private int dateTime;

    /** 0 unread, 1 read. */
    @DatabaseField(columnName = "new_number")
    private int newNumber;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public Notification() {
    }

    public void setFakeId(String fakeId) {
        this.fakeId = fakeId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDateTime() {
        return dateTime;
    }

    /**
     * Takes the notice's create_time from the sysnotify reply, in seconds since the epoch, and
     * keeps it as the date_time that the lists show.
     */
    public void setCreateTime(long createTime) {
        this.dateTime = (int) createTime;
    }

    public int getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(int newNumber) {
        this.newNumber = newNumber;
    }
}
