/*
 * One article category tab of the ranking, blasting, collection and keyword screens: id is the
 * category's index in its category list (the screens save the tab order as "id-id-..."), category
 * its name. Not a database table; it is Parcelable so that a tab can be sent in a broadcast or an
 * intent, and two categories are equal when id and name match, so that the receiver can remove the
 * parcelled copy from its own list.
 */
package com.solvevex.weixiaobao.db;

import android.os.Parcelable;
import android.os.Parcel;

public class ArticleCategory implements Parcelable {

    private int id;
    private String category;

    public ArticleCategory() {
    }

    protected ArticleCategory(Parcel in) {
        id = in.readInt();
        category = in.readString();
    }

    public static final Creator<ArticleCategory> CREATOR = new Creator<ArticleCategory>() {
        @Override
        public ArticleCategory createFromParcel(Parcel in) {
            return new ArticleCategory(in);
        }

        @Override
        public ArticleCategory[] newArray(int size) {
            return new ArticleCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArticleCategory)) {
            return false;
        }
        ArticleCategory other = (ArticleCategory) o;
        return id == other.id && (category == null ? other.category == null : category.equals(other.category));
    }

    @Override
    public int hashCode() {
        return 31 * id + (category != null ? category.hashCode() : 0);
    }
}
