/*
 * Wraps an ORMLite Dao for Setting rows, obtained through DBHelper when constructed, and offers
 * one insert method.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SettingDao {

    private Context context;
    private DBHelper helper;
    private Dao<Setting, Integer> dao;

    public SettingDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            dao = helper.getDao(Setting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(Setting article) {
        try {
            // True if create returns normally; a SQLException is printed and converted to false.
            dao.create(article);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
