/*
 * Maps one search_history row, a generated id plus a required article name, for ORMLite. It is
 * Parcelable by writing the id and then the name, and reading them back in that same order.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory implements Parcelable {


    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    /**
     * Declared non-null, yet the field starts as null and setArticle_name accepts null, so a name
     * must be set before the row is inserted.
     */
    @DatabaseField(canBeNull = false, columnName = "article_name")
    private String article_name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor must read an int and then a string, in the same order as written
        // here.
        out.writeInt(_id);
        out.writeString(article_name);
    }

    public SearchHistory() {

    }

    public SearchHistory(Parcel in) {
        _id = in.readInt();
        article_name = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<SearchHistory> CREATOR = new Creator<SearchHistory>() {
        @Override
        public SearchHistory[] newArray(int size) {
            return new SearchHistory[size];
        }

        @Override
        public SearchHistory createFromParcel(Parcel in) {
            return new SearchHistory(in);
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setArticle_name(String article_name) {
        this.article_name = article_name;
    }

    public String getArticle_name() {
        return article_name;
    }
}
