/*
 * Gets the SearchHistory Dao from the shared DBHelper and inserts one search record per add call,
 * returning false when create throws SQLException. If the constructor's lookup failed, dao stays
 * null and add throws NullPointerException.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class HistorySearchDao {


	private Context context;
	private DBHelper helper;
	private Dao<SearchHistory, Integer> dao;

	public HistorySearchDao(final Context con) {

		this.context = con;
		try {
			this.helper = DBHelper.getHelper(context);
			this.dao = this.helper.getDao(SearchHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public boolean add(final SearchHistory searchHistory) {
		boolean res = false;
		try {
			this.dao.create(searchHistory);
			res = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
}
