/*
 * Holds the ORMLite Dao for NewsRelation, obtained through DBHelper in the constructor, and
 * provides a single boolean-returning insert.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class NewsRelationDao {

    private Context context;
    private DBHelper helper;
    private Dao<NewsRelation, Integer> dao;

    public NewsRelationDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(NewsRelation.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(NewsRelation newsRelation) {
        try {
            // A failing create prints its SQLException and returns false, so callers must check
            // the result to detect the failure.
            dao.create(newsRelation);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
