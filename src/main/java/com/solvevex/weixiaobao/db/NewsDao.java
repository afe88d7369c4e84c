/*
 * Inserts News rows: the constructor looks up the helper and the typed ORMLite Dao through
 * DBHelper, and add creates a row.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class NewsDao {

    private Context context;
    private DBHelper helper;
    private Dao<News, Integer> dao;

    public NewsDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(News.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(News news) {
        try {
            // Returns true only when create completes; a SQLException is printed and yields false.
            dao.create(news);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
