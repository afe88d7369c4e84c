/*
 * Wraps an ORMLite Dao for NewsArticleRelation, obtained from DBHelper during construction, with
 * one add method that inserts a row and returns whether it succeeded.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class NewsArticleRelationDao {

    private Context context;
    private DBHelper helper;
    private Dao<NewsArticleRelation, Integer> dao;

    public NewsArticleRelationDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(NewsArticleRelation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(NewsArticleRelation newsArticleRelation) {
        try {
            // Any SQLException from create is printed and mapped to false; nothing is rethrown.
            dao.create(newsArticleRelation);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
