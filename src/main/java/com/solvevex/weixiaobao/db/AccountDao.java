/*
 * Wraps the shared DBHelper's Dao for Account to insert accounts. add reports success as a boolean
 * and returns false when create throws SQLException, for example on a duplicate login_account.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class AccountDao {
	private Context context;
	private DBHelper helper;
	private Dao<Account, Integer> userDaoOpe;

	public AccountDao(Context con) {
		this.context = con;

		try {
			helper = DBHelper.getHelper(context);
			userDaoOpe = helper.getDao(Account.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean add(Account user) {
		boolean res = false;
		try {
			userDaoOpe.create(user);
			res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
}
