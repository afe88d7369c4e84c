/*
 * Despite its name, this class holds an ORMLite Dao for SingleArticleTotalData, obtained from
 * DBHelper in the constructor, and offers add to insert one such row.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SingleArticleDataDao {

    private Context context;
    private DBHelper helper;
    private Dao<SingleArticleTotalData, Integer> dao;

    public SingleArticleDataDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(SingleArticleTotalData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(SingleArticleTotalData FakeMessage) {
        try {
            // A SQLException from create is printed and reported as false instead of being thrown
            // on.
            dao.create(FakeMessage);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
