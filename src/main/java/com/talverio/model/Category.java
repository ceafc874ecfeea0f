/*
 * Holds one category's id, name and image as the strings given to the constructor, with no parsing
 * and no setters.
 */
package com.talverio.model;

public class Category {

    private final String catid;
    private final String catname;
    private final String catimage;

    public Category(String catid, String catname, String catimage) {
        this.catid = catid;
        this.catname = catname;
        this.catimage = catimage;
    }

    public String getCatid() {
        return catid;
    }

    public String getCatname() {
        return catname;
    }

    public String getCatimage() {
        return catimage;
    }
}
