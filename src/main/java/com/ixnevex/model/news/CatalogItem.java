package com.ixnevex.model.news;

import java.io.Serializable;

/** The catalog an article belongs to. */
public class CatalogItem implements Serializable {
    private String catname;

    public void setCatname(String catname) {
        this.catname = catname;
    }
}
