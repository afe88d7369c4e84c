/*
 * The article screen of a local material (func.LocalMaterialActivity "新建", func.LocalNewsEditActivity
 * row / "添加文章"). Extras (strings): "news_id" the local news item ("-1" for a new one) and
 * "article_id" the article ("-1" to add one). It is the local article editor,
 * func.LocalNewsEditArticleActivity: title, author, summary, cover, original link, grabbing an
 * article by URL, the body in func.LocalNewsEditArticleContentActivity, saved every 30 seconds and
 * on leaving.
 */
package com.solvevex.weixiaobao.activity;

import com.solvevex.weixiaobao.func.LocalNewsEditArticleActivity;

public class LocalNewsArticlesActivity extends LocalNewsEditArticleActivity {
}
