/*
 * Gets the FakeMessage Dao from the shared DBHelper and inserts single rows, turning a
 * SQLException into a false result. If the Dao lookup in the constructor failed, dao stays null
 * and add throws NullPointerException.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class FakeMessageDao {
	private Context context;
	private DBHelper helper;
	private Dao<FakeMessage, Integer> dao;

	public FakeMessageDao(Context con) {
		this.context = con;

		try {
			helper = DBHelper.getHelper(context);
			dao = helper.getDao(FakeMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean add(FakeMessage FakeMessage) {
		boolean res = false;
		try {
			dao.create(FakeMessage);
			res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
}
