/*
 * Groups three goods lists that Gson reads from the JSON keys new, hot and best. Each list has its
 * own element type.
 */
package com.lanrovia.gxclz.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DatumSlide {
    private static final String FIELD_NEW = "new";
    /**
     * The word new is a Java keyword, so the key can only reach the field mNews through this
     * annotation.
     */
    @SerializedName(FIELD_NEW)

    private List<New> mNews;
    private static final String FIELD_HOT = "hot";
    @SerializedName(FIELD_HOT)

    private List<Hot> mHots;
    private static final String FIELD_BEST = "best";
    @SerializedName(FIELD_BEST)

    private List<Best> mBests;

    public void setNews(List<New> news) {
        mNews = news;
    }

    public List<New> getNews() {
        return mNews;
    }

    public void setHots(List<Hot> hots) {
        mHots = hots;
    }

    public List<Hot> getHots() {
        return mHots;
    }

    public void setBests(List<Best> bests) {
        mBests = bests;
    }

    public List<Best> getBests() {
        return mBests;
    }

    /**
     * Each list prints each of its elements through that element's own toString, and a missing
     * list prints as null.
     */
    @Override
    public String toString() {
        return "news = " + mNews +
                ", hots = " + mHots +
                ", bests = " + mBests;
    }
}
