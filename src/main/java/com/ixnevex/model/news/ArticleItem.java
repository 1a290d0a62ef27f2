package com.ixnevex.model.news;

import java.io.Serializable;

/** An article, handed to the ad page with the launch screen's start ad. */
public class ArticleItem implements Serializable {
    private int type;
    private boolean linkNews;
    private String title;
    private String url;

    public void setType(int type) {
        this.type = type;
    }

    public void setLinkNews(boolean linkNews) {
        this.linkNews = linkNews;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
