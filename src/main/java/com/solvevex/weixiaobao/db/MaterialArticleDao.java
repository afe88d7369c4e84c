/*
 * Holds an ORMLite Dao for MaterialArticle, fetched through DBHelper when constructed, and exposes
 * one insert method returning true on success.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class MaterialArticleDao {

    private Context context;
    private DBHelper helper;
    private Dao<MaterialArticle, Integer> dao;

    public MaterialArticleDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(MaterialArticle.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(MaterialArticle newsArticle) {
        try {
            // On SQLException the stack trace is printed and false is returned, so the failure
            // never reaches the caller as an exception.
            dao.create(newsArticle);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
