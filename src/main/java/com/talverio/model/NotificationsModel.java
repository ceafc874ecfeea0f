/*
 * Holds one notification's title and message, fixed at construction, as DatabaseHelper builds it
 * from a table row.
 */
package com.talverio.model;

public class NotificationsModel {

    private final String title;
    private final String message;

    public NotificationsModel(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
