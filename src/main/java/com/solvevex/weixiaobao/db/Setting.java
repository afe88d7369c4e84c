/*
 * One row of table "setting": a key/value pair of app settings, looked up by key. The keys in use
 * are "switch_push" ("1" push on, "0" off) and "user_id" (the backend user id, kept as text).
 */
package com.solvevex.weixiaobao.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "setting")
public class Setting {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(columnName = "key", canBeNull = false)
    private String key;

    @DatabaseField(columnName = "value")
    private String value;

    /** Milliseconds since the epoch. */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back from the database.
     */
    public Setting() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
