/*
 * Holds one comment's author name and text, fixed at construction.
 */
package com.talverio.model;

public class CommentModelFeed {

    private final String name;
    private final String comment;

    public CommentModelFeed(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}
