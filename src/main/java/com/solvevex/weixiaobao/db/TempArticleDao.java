/*
 * Keeps the ORMLite Dao for TempArticle, fetched via DBHelper during construction, and inserts
 * rows through add.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class TempArticleDao {

    private Context context;
    private DBHelper helper;
    private Dao<TempArticle, Integer> dao;

    public TempArticleDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(TempArticle.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(TempArticle article) {
        try {
            // Succeeds with true when create returns; on SQLException the trace is printed and
            // false is returned.
            dao.create(article);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
