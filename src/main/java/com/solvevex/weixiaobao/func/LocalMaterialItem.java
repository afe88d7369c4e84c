/*
 * Pairs one News with its ordered NewsArticle list as a single list entry, and implements
 * Parcelable so the pair can be passed through a Parcel.
 */
package com.solvevex.weixiaobao.func;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvevex.weixiaobao.db.News;
import com.solvevex.weixiaobao.db.NewsArticle;

import java.util.List;

public class LocalMaterialItem implements Parcelable {

    private News news;
    private List<NewsArticle> articles;

    public LocalMaterialItem(News news, List<NewsArticle> articles) {
        this.news = news;
        this.articles = articles;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, news first and then the typed
     * article list; changing one order without the other misreads the parcel.
     */
    protected LocalMaterialItem(Parcel in) {
        news = in.readParcelable(News.class.getClassLoader());
        articles = in.createTypedArrayList(NewsArticle.CREATOR);
    }

    public News getNews() {
        return news;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this item.
     */
    public List<NewsArticle> getItems() {
        return articles;
    }

    public void setArticles(List<NewsArticle> articles) {
        this.articles = articles;
    }

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(news, flags);
        dest.writeTypedList(articles);
    }

    /**
     * The Parcelable contract requires this CREATOR, which rebuilds items through the Parcel
     * constructor.
     */
    public static final Creator<LocalMaterialItem> CREATOR = new Creator<LocalMaterialItem>() {
        @Override
        public LocalMaterialItem createFromParcel(Parcel in) {
            return new LocalMaterialItem(in);
        }

        @Override
        public LocalMaterialItem[] newArray(int size) {
            return new LocalMaterialItem[size];
        }
    };
}
