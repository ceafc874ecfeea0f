/*
 * Holds one subcategory: its id as an int, unlike Category's string id, together with its name and
 * image strings. None of these change after construction.
 */
package com.talverio.model;

public class CategoryModel {

    private final int subcatid;
    private final String subcatname;
    private final String subcatimage;

    public CategoryModel(int subcatid, String subcatname, String subcatimage) {
        this.subcatid = subcatid;
        this.subcatname = subcatname;
        this.subcatimage = subcatimage;
    }

    public int getSubcatid() {
        return subcatid;
    }

    public String getSubcatname() {
        return subcatname;
    }

    public String getSubcatimage() {
        return subcatimage;
    }
}
