/*
 * Inserts Notification rows through an ORMLite Dao that the constructor fetches from DBHelper; add
 * returns true or false.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class NotificationDao {

    private Context context;
    private DBHelper helper;
    private Dao<Notification, Integer> dao;

    public NotificationDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(Notification.class);
        } catch (SQLException e) {
            // A SQLException while setting up the helper or Dao is printed, and construction still
            // completes.
            e.printStackTrace();
        }

    }

    public boolean add(Notification article) {
        try {
            dao.create(article);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
