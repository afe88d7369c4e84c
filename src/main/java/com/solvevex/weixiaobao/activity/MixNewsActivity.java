/*
 * The "combine articles" screen as the activity package names it: the root-package
 * MixNewsActivity, which turns the picked articles (TempArticle rows) into a local multi-article
 * material. The article screens of this package open it under this name.
 */
package com.solvevex.weixiaobao.activity;

public class MixNewsActivity extends com.solvevex.weixiaobao.MixNewsActivity {
}
