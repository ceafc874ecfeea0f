/*
 * Holds one news-feed post as it is shown: its id, like and comment counts as ints, and the
 * picture, name, time, status, ac and mobile strings. The own value is the one field that can
 * change after construction.
 */
package com.talverio.model;

public class NewsFeedModel {

    private final int id;
    private final int likes;
    private final int comments;
    private final String postpic;
    private final String name;
    private final String time;
    private final String status;
    private final String ac;
    private final String mobile;
    /**
     * Not final, so setOwn can replace it after construction, unlike every other field.
     */
    private String own;

    /**
     * The arguments after propic are stored in the order given, so two swapped strings would
     * compile silently.
     */
    public NewsFeedModel(int id, int likes, int comments, int propic, String postpic, String name, String time, String status, String ac, String mobile, String own) {
        this.id = id;
        this.likes = likes;
        this.comments = comments;
        this.postpic = postpic;
        this.name = name;
        this.time = time;
        this.status = status;
        this.ac = ac;
        this.mobile = mobile;
        this.own = own;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public String getPostpic() {
        return postpic;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getAc() {
        return ac;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOwn() {
        return own;
    }

    public void setOwn(String own) {
        this.own = own;
    }
}
