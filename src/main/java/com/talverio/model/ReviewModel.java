/*
 * Holds one review's name, date, comment, rating value and image as the strings given. The rating
 * is not parsed into a number, and nothing changes after construction.
 */
package com.talverio.model;

public class ReviewModel {

    private final String name;
    private final String date;
    private final String comment;
    private final String ratingvalue;
    private final String image;

    public ReviewModel(String name, String date, String comment, String ratingvalue, String image) {
        this.name = name;
        this.date = date;
        this.comment = comment;
        this.ratingvalue = ratingvalue;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getRatingvalue() {
        return ratingvalue;
    }

    public String getImage() {
        return image;
    }
}
