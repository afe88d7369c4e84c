/*
 * Gives MediaAccountEntity rows a single insert path: the constructor gets a helper and a typed
 * ORMLite Dao from DBHelper, and add creates one row.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class MediaAccountEntityDao {

    private Context context;
    private DBHelper helper;
    private Dao<MediaAccountEntity, Integer> dao;

    public MediaAccountEntityDao(Context context) {
        this.context = context;
        try {
            helper = DBHelper.getHelper(context);
            // If getting the helper or the Dao throws SQLException, the exception is only printed
            // and the constructor still returns normally.
            dao = helper.getDao(MediaAccountEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public boolean add(MediaAccountEntity mediaAccountEntity) {
        try {
            dao.create(mediaAccountEntity);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
