/*
 * Inserts Message rows through an ORMLite Dao that the constructor obtains from DBHelper; add
 * reports the outcome as a boolean.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class MessageDao {

    private Context context;
    private DBHelper helper;
    private Dao<Message, Integer> dao;

    public MessageDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(Message.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(Message message) {
        try {
            // True only if create returns without throwing; any SQLException is printed and turned
            // into false.
            dao.create(message);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
