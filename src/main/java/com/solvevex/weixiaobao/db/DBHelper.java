/*
 * Owns the app's single SQLite database through ORMLite. It creates fourteen tables on first open,
 * migrates older schemas step by step in onUpgrade, and hands out cached Dao objects. getHelper
 * returns one process-wide instance, and the DAO wrapper classes get their Dao from it through
 * getDao, which caches one Dao per entity class name. The typed getters add a per-field cache on
 * top, so repeated calls return the same Dao.
 */
package com.solvevex.weixiaobao.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "weixiaobao.db";

	/**
	 * Android compares this with the version stored in the database file. A stored value below 22
	 * triggers onUpgrade with that old value, so raising this number needs a matching case in
	 * onUpgrade's switch.
	 */
	private static final int DATABASE_VERSION = 22;

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private Dao<Account, Integer> accountDao = null;
	private Dao<News, Integer> newsDao = null;
	private Dao<NewsArticle, Integer> newsArticleDao = null;
	private Dao<TempArticle, Integer> tempArticleDao = null;
	private Dao<NewsRelation, Integer> newsRelationDao = null;
	private Dao<NewsArticleRelation, Integer> newsArticleRelationDao = null;

	private Dao<Setting, Integer> settingDao = null;
	private Dao<Message, Integer> messageDao = null;
	private Dao<FakeMessage, Integer> fakeMessageDao = null;
	private Dao<MaterialArticle, Integer> materialArticleDao = null;
	private Dao<LocalMaterialArticle, Integer> localMaterialArticleDao = null;
	private Dao<Notification, Integer> notificationDao = null;
	private Dao<MediaAccountEntity, Integer> mediaAccountEntityDao = null;
	private Dao<SingleArticleTotalData, Integer> singleArticleData = null;

	/**
	 * The key is Class.getSimpleName(), so two entity classes with the same simple name in
	 * different packages would share one entry.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();

	/**
	 * Runs only when no database file exists yet and creates every table at the current schema, so
	 * no migration step applies. A java.sql.SQLException is printed, and any tables after the
	 * failing one are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, News.class);
			TableUtils.createTable(connectionSource, NewsArticle.class);
			TableUtils.createTable(connectionSource, TempArticle.class);
			TableUtils.createTable(connectionSource, NewsRelation.class);
			TableUtils.createTable(connectionSource, NewsArticleRelation.class);
			TableUtils.createTable(connectionSource, Setting.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, FakeMessage.class);
			TableUtils.createTable(connectionSource, MaterialArticle.class);
			TableUtils.createTable(connectionSource, LocalMaterialArticle.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, MediaAccountEntity.class);
			TableUtils.createTable(connectionSource, SingleArticleTotalData.class);
		} catch (SQLException e) {
             throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The switch enters at the case for oldVersion and falls through every later case, because
	 * there is no break before case 21, so all schema steps after the stored version run in order.
	 * For example, oldVersion 19 adds material_article.cover_id, then account.media_ticket, then
	 * can_reward and writerid, and stops at the break. An oldVersion with no case, such as 22,
	 * changes nothing. Both exception types are rethrown, and Android runs onUpgrade inside a
	 * transaction, so a failed step rolls back the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			List<String> allSql = new ArrayList<String>();
			switch (oldVersion) {
			case 1:
				TableUtils.createTable(connectionSource, Setting.class);
				TableUtils.createTable(connectionSource, Message.class);
				TableUtils.createTable(connectionSource, FakeMessage.class);

			case 2:
				db.execSQL("alter table account add column `to_uin` VARCHAR");
				// Rebuilds message from the current Message class while keeping its rows: rename
				// it, create it fresh, copy only the listed columns, then drop the old copy.
				// fake_message is rebuilt the same way below. Columns not in the list get their
				// defaults, and the copy fails if a listed column is missing from either table.
				db.execSQL("alter table message rename to message_old");
				TableUtils.createTable(connectionSource, Message.class);
				String message_col = "to_uin,content,source,fake_id,nick_name,type,msg_id,_id,has_reply,date_time,new_number,msg_status";
				db.execSQL("insert into message (" + message_col + ") select " + message_col + " from message_old");
				db.execSQL("drop table message_old");
				db.execSQL("alter table fake_message rename to fake_message_old");
				TableUtils.createTable(connectionSource, FakeMessage.class);
				String fake_message_col = "to_uin,cdn_video_thumb_url,cdn_video_url,content,source,refuse_reason,nick_name,fake_id,multi_item,is_read,_id,msg_id,msg_status,has_reply,date_time,play_length,copyright_type,copyright_status,length,type";
				db.execSQL("insert into fake_message (" + fake_message_col + ") select " + fake_message_col
						+ " from fake_message_old");
				db.execSQL("drop table fake_message_old");
			case 3:
				db.execSQL("alter table news add column `original_username` VARCHAR");
				db.execSQL("alter table news add column `cloud_id` VARCHAR");
				db.execSQL("alter table news_article add column `cloud_article_id` VARCHAR");
			case 4:
				db.execSQL("alter table account add column `total_fans_num` VARCHAR");
			case 5:
				// Runs only for databases that started above version 2. At version 1 or 2, case 2
				// of this same run has just rebuilt message with createTable, so this ALTER is
				// skipped for it.
				if (oldVersion > 2) {
					db.execSQL("alter table message add column `remark_name` VARCHAR");
				}
				db.execSQL("alter table account add column `male_fans_num` VARCHAR");
				db.execSQL("alter table account add column `female_fans_num` VARCHAR");
			case 6:
				TableUtils.createTable(connectionSource, MaterialArticle.class);
				TableUtils.createTable(connectionSource, LocalMaterialArticle.class);
			case 7:
				TableUtils.createTable(connectionSource, Notification.class);
			case 8:
				db.execSQL("alter table news_article add column `article_url` VARCHAR");
				// material_article is first created in case 6. When oldVersion is 6 or below, that
				// table has just been built from MaterialArticle earlier in this run, so this
				// ALTER and the ones in cases 12, 19 and 21 are skipped for it.
				if (oldVersion > 6) {
					db.execSQL("alter table material_article add column `article_category` VARCHAR");
					db.execSQL("alter table material_article add column `is_reprint` VARCHAR");
				}
			case 9:
				db.execSQL("alter table account add column `cancle_author` VARCHAR");
			case 10:
				db.execSQL("alter table account add column `cancle_msg_author` VARCHAR");
			case 11:
				db.execSQL("alter table account add column `msg_new_time` VARCHAR");
				db.execSQL("alter table account add column `has_new_msg` VARCHAR");
			case 12:
				if (oldVersion > 6) {
					db.execSQL("alter table material_article add column `msg_type` VARCHAR");
				}
			case 13:
				db.execSQL("alter table account add column `has_login_wxb` VARCHAR");
				db.execSQL("alter table account add column `has_author_message` VARCHAR");
			case 14:
				TableUtils.createTable(connectionSource, MediaAccountEntity.class);
			case 15:
				db.execSQL("alter table account add column `report_read_date` VARCHAR");
			case 16:
				db.execSQL("alter table account add column `open_current_msg` VARCHAR");
			case 17:
				db.execSQL("alter table account add column `report_fans_date` VARCHAR");
			case 18:
				TableUtils.createTable(connectionSource, SingleArticleTotalData.class);
			case 19:
				if (oldVersion > 6) {
					db.execSQL("alter table material_article add column `cover_id` VARCHAR");
				}
			case 20:
				db.execSQL("alter table account add column `media_ticket` VARCHAR");
			case 21:
				if (oldVersion > 6) {
					db.execSQL("alter table material_article add column `can_reward` VARCHAR");
					db.execSQL("alter table material_article add column `writerid` VARCHAR");
				}
				break;
			default:
				break;
			}

			if (allSql.size() > 0) {
				for (String sql : allSql) {
					db.execSQL(sql);
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * 得到Helper实例
	 */
	public static synchronized DBHelper getHelper(Context context) {
		// The singleton keeps the application context rather than the caller's, so an Activity
		// passed in is not held for the life of the process. Because the method itself is
		// synchronized, only one thread runs this check at a time, so exactly one instance is
		// created.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper(context);
				}
			}
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#getDao(java.lang.Class)
	 */
	public synchronized Dao getDao(Class clazz) throws SQLException, java.sql.SQLException {
		// Returns the Dao cached under the class's simple name, or asks ORMLite's getDao and
		// stores the result. The method is synchronized so two threads cannot both miss the cache
		// and store different Daos.
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	/**
	 * Each typed getter fills its own field through getDao on the first call and returns it
	 * afterwards. If getDao throws, the field stays null and the next call tries again.
	 */
	public Dao<Account, Integer> getAccountDao() throws SQLException, java.sql.SQLException {
		if (accountDao == null) {
			accountDao = getDao(Account.class);
		}
		return accountDao;
	}

	public Dao<News, Integer> getNewsDao() throws SQLException, java.sql.SQLException {
		if (newsDao == null) {
			newsDao = getDao(News.class);
		}
		return newsDao;
	}

	public Dao<NewsArticle, Integer> getNewsArticleDao() throws SQLException, java.sql.SQLException {
		if (newsArticleDao == null) {
			newsArticleDao = getDao(NewsArticle.class);
		}
		return newsArticleDao;
	}

	public Dao<TempArticle, Integer> getTempArticleDao() throws SQLException, java.sql.SQLException {
		if (tempArticleDao == null) {
			tempArticleDao = getDao(TempArticle.class);
		}
		return tempArticleDao;
	}

	public Dao<NewsRelation, Integer> getNewsRelationDao() throws SQLException, java.sql.SQLException {
		if (newsRelationDao == null) {
			newsRelationDao = getDao(NewsRelation.class);
		}
		return newsRelationDao;
	}

	public Dao<NewsArticleRelation, Integer> getNewsArticleRelationDao() throws SQLException, java.sql.SQLException {
		if (newsArticleRelationDao == null) {
			newsArticleRelationDao = getDao(NewsArticleRelation.class);
		}
		return newsArticleRelationDao;
	}

	public Dao<Setting, Integer> getSettingDao() throws SQLException, java.sql.SQLException {
		if (settingDao == null) {
			settingDao = getDao(Setting.class);
		}
		return settingDao;
	}

	public Dao<Message, Integer> getMessageDao() throws SQLException, java.sql.SQLException {
		if (messageDao == null) {
			messageDao = getDao(Message.class);
		}
		return messageDao;
	}

	public Dao<FakeMessage, Integer> getFakeMessageDao() throws SQLException, java.sql.SQLException {
		if (fakeMessageDao == null) {
			fakeMessageDao = getDao(FakeMessage.class);
		}
		return fakeMessageDao;
	}

	public Dao<MaterialArticle, Integer> getMaterialArticleDao() throws SQLException, java.sql.SQLException {
		if (materialArticleDao == null) {
			materialArticleDao = getDao(MaterialArticle.class);
		}
		return materialArticleDao;
	}

	public Dao<LocalMaterialArticle, Integer> getLocalMaterialArticleDao() throws SQLException, java.sql.SQLException {
		if (localMaterialArticleDao == null) {
			localMaterialArticleDao = getDao(LocalMaterialArticle.class);
		}
		return localMaterialArticleDao;
	}

	public Dao<Notification, Integer> getNotificationDao() throws SQLException, java.sql.SQLException {
		if (notificationDao == null) {
			notificationDao = getDao(Notification.class);
		}
		return notificationDao;
	}
	
	public Dao<MediaAccountEntity, Integer> getMediaAccountEntityDao() throws SQLException, java.sql.SQLException {
		if (mediaAccountEntityDao == null) {
			mediaAccountEntityDao = getDao(MediaAccountEntity.class);
		}
		return mediaAccountEntityDao;
	}
	
	
	public Dao<SingleArticleTotalData, Integer> getSingleArticleDataDao() throws SQLException, java.sql.SQLException {
		if (singleArticleData == null) {
			singleArticleData = getDao(SingleArticleTotalData.class);
		}
		return singleArticleData;
	}

	/**
	 * Closes the ORMLite connection source through the superclass. The static instance, the daos
	 * map and the typed fields are not cleared, so getHelper keeps returning this same helper
	 * afterwards.
	 */
	@Override
	public void close() {
		super.close();
		Iterator<String> iterator = daos.keySet().iterator();
		while (iterator.hasNext()) {
			Dao dao = daos.get(iterator.next());
		}
	}
}
