/*
 * Keeps a DBHelper and an ORMLite Dao for NewsArticle, both set up in the constructor, and offers
 * add as its one write operation.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class NewsArticleDao {

    private Context context;
    private DBHelper helper;
    private Dao<NewsArticle, Integer> dao;

    public NewsArticleDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(NewsArticle.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(NewsArticle newsArticle) {
        try {
            // A SQLException during create is printed and reported as false rather than propagated
            // to the caller.
            dao.create(newsArticle);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
