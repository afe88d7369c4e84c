/*
 * EventBus event with which the content editor hands the edited body of an article back to the
 * screen that edits the rest of the article: the body (material), the "read original" link, and
 * the in-article ad choices made in the editor (insert_ad_mode, the ad categories as text, and
 * have_insert_ads).
 */
package com.solvevex.weixiaobao.entity;

public class MaterialArticles {

    private String material;
    private String articleLink;
    public int insert_ad_mode;
    public String categories_list;
    public int have_insert_ads;

    public MaterialArticles(String material, String articleLink, int insert_ad_mode, String categories_list, int have_insert_ads) {
        this.material = material;
        this.articleLink = articleLink;
        this.insert_ad_mode = insert_ad_mode;
        this.categories_list = categories_list;
        this.have_insert_ads = have_insert_ads;
    }

    public String getMaterial() {
        return material;
    }

    public String getArticleLink() {
        return articleLink;
    }
}
