/*
 * Edits the HTML content of one locally stored article in the rich editor inherited from
 * MyRichEditorActivity and writes it back to the local database. onCreate loads the article by the
 * id passed in the launching intent. A timer then posts a message each second to a main-thread
 * handler, which asks the editor for its HTML and calls saveContent. saveContent converts embedded
 * iframes back to their stored tags and, inside one transaction, creates the parent news row and
 * the article row when they are missing. It keeps the new ids in newsId and articleId so later
 * ticks update the same rows. Leaving by the home button, the back key or an event with choose
 * type 0 saves once more and returns both ids to the caller.
 */
package com.solvevex.weixiaobao.func;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WebchatComponent;
import com.solvevex.weixiaobao.db.Account;
import com.solvevex.weixiaobao.db.DBHelper;
import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;
import com.solvevex.weixiaobao.db.Setting;
import com.solvevex.weixiaobao.entity.EBArticleVedio;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalNewsEditArticleContentActivity extends MyRichEditorActivity {

	/**
	 * Id of the parent news row; 0 or -1 means none exists yet and saveContent creates one. Stays
	 * 0 when the intent has no "newsId" extra.
	 */
	private int newsId;
	/**
	 * Id of the article row being edited, with the same 0 or -1 convention as newsId; replaced by
	 * the generated id after the first insert.
	 */
	private int articleId;
	/**
	 * Launching intent, kept so finishContent can return it as the result with the ids added.
	 */
	private Intent it;
	String contents = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		it = getIntent();
		// 取出该Bundle对象
		Bundle bundle = it.getExtras();
		// 取出该Bundle中的值
		if (bundle.containsKey("newsId")) {
			newsId = bundle.getInt("newsId");
			articleId = bundle.getInt("articleId");
		}
		try {
			//初始化文章
			NewsArticle at = DBHelper.getHelper(LocalNewsEditArticleContentActivity.this).getNewsArticleDao().queryBuilder().where().eq("_id", articleId).queryForFirst();

			// A missing row or null content leaves contents as an empty string, never null, so the
			// later conversions always get a string.
			if (at != null) {
				contents = at.getContent() != null ? at.getContent() : "";
			}
			contents = changeVedio(contents);
			this.setHtml(dealContent(contents));

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 定时自动保存
		timer.schedule(task, 1200, 1000);
		// This registration is paired with the unregister in onDestroy; events arrive in
		// onEventMainThread.
		EventBus.getDefault().register(this);

		isLocalEdit = 1;

	}

	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper;
	 * the timer thread only posts what==1 messages here, and the editor is reached from this
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				try {
					execGetHtml(new MyRichEditorActivity.Callback() {

						@Override
						public void exec(String value) {
							saveContent();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};
	Timer timer = new Timer();
	/**
	 * First run 1.2 s after onCreate, then every second until onDestroy cancels the timer; each
	 * run only forwards a message, e.g. by 5.2 s five saves have been requested.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * 对文章内的内容再次处理，符合本地的要求
	 * @param content
	 * @return
	 */
	public String dealContent(String content) {

		String finalStr = "";
		String str = content;
		// Delegates to ToolUtil.dealArticleContent2 and returns its result unchanged.
		finalStr = ToolUtil.dealArticleContent2(str);
		return finalStr;
	}

	/**
	 * 改变vedio，目前原样返回
	 * @param str
	 * @return
	 */
	private String changeVedio(String str) {
		return str;
	}

	MenuItem moreItem;
	MenuItem moreItem2;
	private static final int menuItemIDForSave = 10;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LocalEdit2Page");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LocalEdit2Page");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 10 runs undo and id 20 runs redo; both start with the _0 icons, which
		// onEventMainThread swaps for choose types 10/11 and 20/21.
		moreItem = menu.add(Menu.NONE, menuItemIDForSave, Menu.NONE, "");
		moreItem.setIcon(R.mipmap.edit_undo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		moreItem2 = menu.add(Menu.NONE, menuItemIDForSave + 10, Menu.NONE, "");
		moreItem2.setIcon(R.mipmap.edit_redo_0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

			// 响应每个菜单项(通过菜单项的ID)
			switch (item.getItemId()) {
				// Home saves and finishes through finishContent; any exception is shown as a
				// toast, falling back to "系统错误" when it has no message.
				case android.R.id.home:
					try {
						finishContent();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage() == null ? "系统错误" : e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case menuItemIDForSave :
					try {
						// Undo and redo both log the same "Editor_Back" analytics event.
						MobclickAgent.onEvent(this, "Editor_Back");
						undo();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage() == null ? "系统错误" : e.getMessage(), Toast.LENGTH_SHORT).show();

					}
					break;
				case menuItemIDForSave + 10:
					try {
						MobclickAgent.onEvent(this, "Editor_Back");
						redo();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage() == null ? "系统错误" : e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
			}
			// Every branch still reaches the superclass handler, whose result is returned.
			return super.onOptionsItemSelected(item);

	}

	/**
	 * 保存编辑内容到本地数据库
	 */
	public void saveContent() {
		execGetHtml(new Callback() {

			@Override
			public void exec(String value) {

				// Content after returnVedio's conversion; an empty editor skips the save entirely,
				// so no rows are created for it.
				String cont=returnVedio(value);

				if (!"".equals(cont)) {

					SQLiteDatabase db = DBHelper.getHelper(LocalNewsEditArticleContentActivity.this)
							.getWritableDatabase();
					try {
						if (db.isOpen()) {
							// The transaction on db is marked successful only after both writes
							// return without an exception; otherwise endTransaction in finally
							// closes it without that mark.
							db.beginTransaction();
							Account curAccount = WebchatComponent.getCurrentAccountInfo();

							// A new news row gets the current time, the user id parsed from the
							// "user_id" setting when present, and the current account's original
							// username; createOrUpdate fills in its generated id, which becomes
							// newsId.
							if (newsId == 0 || newsId == -1) {
								News newsContent = new News();
								newsContent.setCreateTime(System.currentTimeMillis());
								List<Setting> settings = DBHelper.getHelper(MyApplication.getMyContext()).getSettingDao()
										.queryForEq("key", "user_id");
								if (settings.size() > 0 && settings.get(0).getValue() != null) {
									newsContent.setUserId(Integer.valueOf(settings.get(0).getValue()));
								}
								if (curAccount != null) {
									newsContent.setOriginalUsername(curAccount.getOriginalUsername());
								}
								DBHelper.getHelper(LocalNewsEditArticleContentActivity.this).getNewsDao()
										.createOrUpdate(newsContent);

								newsId = newsContent.get_id();
							}
							NewsArticle article;
							if (articleId == 0 || articleId == -1) {
								int idx = 0;
								// Picks the slot after the highest index already used in this
								// news: with articles at 0, 1 and 2 the query ordered by index
								// descending returns 2 and the new article gets 3; a news with no
								// articles starts at 0.
								NewsArticle at = DBHelper.getHelper(LocalNewsEditArticleContentActivity.this).getNewsArticleDao().queryBuilder().orderBy("index", false).where().eq("news_id", newsId).queryForFirst();
								if (at != null) {
									idx = at.getIndex() + 1;
								}
								article = new NewsArticle();
								article.setIndex(idx);
								article.setCreateTime(System.currentTimeMillis());
								article.setTitle("");
								article.setCdnUrl("");
							} else {
								// An id that matches no row gives null, and then nothing is
								// written.
								article = DBHelper.getHelper(LocalNewsEditArticleContentActivity.this).getNewsArticleDao()
										.queryBuilder().where().eq("_id", articleId).queryForFirst();
							}
							if (article != null) {
								article.setNewsId(newsId);
								article.setContent(cont);
								DBHelper.getHelper(MyApplication.getMyContext()).getNewsArticleDao()
										.createOrUpdate(article);
								// Keeping the generated id makes the next autosave tick update
								// this row instead of inserting another article.
								if (articleId == 0 || articleId == -1) {
									articleId = article.get_id();
								}
							}
							db.setTransactionSuccessful();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}

				}
			}
		});
	}

	/**
	 * 通过按钮点击完成编辑和return键完成编辑
	 */
	private void finishContent() {
		try {
			// Edits typed since the last autosave tick are saved too; the editor answers after the
			// result below is set, so ids of rows this save creates are not in it.
			saveContent();
			// 取出该Bundle对象
			Bundle bundle = it.getExtras();
			// An empty articleLink is left out of the result.
			if(! "".equals(articleLink)){
				// 把返回的数据存入Bundle
				bundle.putString("articleLink", articleLink);
			}

			// getExtras hands back a copy, so the ids are put into it and then written back with
			// putExtras before setResult.
			bundle.putInt("newsId", newsId);
			bundle.putInt("articleId", articleId);
			// 将这些数据打入意图
			it.putExtras(bundle);
			// 设置返回数据
			this.setResult(RESULT_OK, it);
			// 关闭Activity
			this.finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 处理vedio，详情微信外层页面转换
	 * @param cont
	 * @return
	 */
	private String returnVedio(String cont){
		// Turns edited iframes back into stored tags: v.qq.com player URLs become preview URLs,
		// and iframes carrying the qqmusic or audio editor classes become qqmusic and mpvoice
		// elements; content without any "</iframe>" is returned as is.
		String content = "";
		// Splitting just after each "</iframe>" keeps that closing tag with its segment, so each
		// converted element gets its matching closing tag.
		if(cont.contains("</iframe>")){
			String replceStr = cont.replace("https://v.qq.com/iframe/player.html?vid=","https://v.qq.com/iframe/preview.html?vid=");
			// For example "<p>a</p><iframe class='res_iframe js_editor_audio
			// audio_iframe'></iframe><p>b</p>" splits into the part ending in "</iframe>" and
			// "<p>b</p>"; only the first matches the audio class and becomes "<p>a</p><mpvoice
			// class=...></mpvoice>".
			String []srcs = replceStr.split("(?<=</iframe>)");
			for(int i=0;i<srcs.length;i++){
				if(srcs[i].contains("res_iframe qqmusic_iframe js_editor_qqmusic")){
					srcs[i] = srcs[i].replace("<iframe", "<qqmusic").replace("</iframe>", "</qqmusic>");
				}
				if(srcs[i].contains("res_iframe js_editor_audio audio_iframe")){
					srcs[i] = srcs[i].replace("<iframe", "<mpvoice").replace("</iframe>", "</mpvoice>");
				}

			}
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<srcs.length;i++){
				sb.append(srcs[i]);
			}
			content = sb.toString();
		}else{
			content = cont;
		}
		return content;
	}
	/**
	 * 监听Back键按下事件，完成编辑并返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first press of a held back key saves and finishes; auto-repeat events
				// go to the superclass.
				if (event.getRepeatCount() == 0) {
					finishContent();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Timer and queued ticks are cleared before the editor is destroyed.
		timer.cancel();
		handler.removeMessages(1);
		// The editor is destroyed and the EventBus registration from onCreate removed before the
		// superclass teardown.
		mEditor.destroy();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(EBArticleVedio state) {
		// Choose type 0 saves and finishes like the back key, 1 and 2 call onlyVideo1 and
		// onlyVideo2, 10 and 11 set the undo item to the edit_undo or edit_undo_0 icon, and 20 and
		// 21 do the same for redo; other values are ignored. The icon cases need the menu items to
		// exist already.
		int choosed = state.getChooseType();
		if (choosed == 0) {
			finishContent();
		}else if(choosed==1){
			onlyVideo1();
		}else if(choosed==2){
			onlyVideo2();
		}else if(choosed==10){
			moreItem.setIcon(ToolUtil.getDrawable(LocalNewsEditArticleContentActivity.this,R.mipmap.edit_undo));
		}else if(choosed==11){
			moreItem.setIcon(ToolUtil.getDrawable(LocalNewsEditArticleContentActivity.this,R.mipmap.edit_undo_0));
		}else if(choosed==20){
			moreItem2.setIcon(ToolUtil.getDrawable(LocalNewsEditArticleContentActivity.this,R.mipmap.edit_redo));
		}else if(choosed==21){
			moreItem2.setIcon(ToolUtil.getDrawable(LocalNewsEditArticleContentActivity.this,R.mipmap.edit_redo_0));
		}
	}
}
