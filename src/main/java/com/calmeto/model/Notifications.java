/*
 * A plain mutable holder: every field has a getter and a setter, and the empty constructor leaves
 * all five fields null until Gson or a caller fills them.
 */
package com.calmeto.model;

/** One notification of getNotificationList; Gson writes its fields for updateNotificationId. */
public class Notifications {

    private String fld_notification_id;
    private String fld_title;
    private String fld_message;
    private String notificationDate;
    private String notificationTime;

    /**
     * Keeps a no-argument constructor, which Gson can use to create instances before setting the
     * fields.
     */
    public Notifications() {
    }

    public String getFld_notification_id() {
        return fld_notification_id;
    }

    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public String getFld_title() {
        return fld_title;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    public String getFld_message() {
        return fld_message;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
