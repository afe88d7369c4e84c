/*
 * Wraps an ORMLite Dao for LocalMaterialArticle, obtained through DBHelper in the constructor, and
 * offers a single insert that reports success as a boolean.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class LocalMaterialArticleDao {

    private Context context;
    private DBHelper helper;
    private Dao<LocalMaterialArticle, Integer> dao;

    public LocalMaterialArticleDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(LocalMaterialArticle.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(LocalMaterialArticle newsArticle) {
        try {
            // A SQLException is printed, not rethrown, so a caller learns that the insert failed
            // only through the false result.
            dao.create(newsArticle);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
