/*
 * Holds one order row's seven text values (order id, image, product name, status, delivery date,
 * mode and tracking id) as plain strings. The constructor sets them and getters and setters read
 * or replace them. Nothing is parsed or checked, so a null or oddly formatted date is kept exactly
 * as given and left to whoever reads it.
 */
package com.talverio.model;

public class NewOrderListModel {
    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * directly without going through the setters.
     */
    String orderid,image,productname,orderstatus,deliverydate,mode,trackingid;

    public NewOrderListModel(String orderid, String image, String productname, String orderstatus, String deliverydate, String mode, String trackingid) {
        this.orderid = orderid;
        this.image = image;
        this.productname = productname;
        this.orderstatus = orderstatus;
        this.deliverydate = deliverydate;
        this.mode = mode;
        this.trackingid = trackingid;
    }
    public String getTrackingid() {
        return trackingid;
    }

    public void setTrackingid(String trackingid) {
        this.trackingid = trackingid;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getDeliverydate() {
        return deliverydate;
    }

    public void setDeliverydate(String deliverydate) {
        this.deliverydate = deliverydate;
    }
}
