/*
 * Holds one product line of an order: its id, name, quantity, logo, price, outofstock and pending
 * values. All of them are kept as the strings given, so quantity and price are never read as
 * numbers here.
 */
package com.talverio.model;

public class OrderProductListModel {

    private final String productid;
    private final String productname;
    private final String quantity;
    private final String logo;
    private final String price;
    private final String outofstock;
    private final String pending;

    /**
     * Seven String parameters in a row means two swapped arguments would compile unnoticed.
     */
    public OrderProductListModel(String productid, String productname, String quantity, String logo, String price, String outofstock, String pending) {
        this.productid = productid;
        this.productname = productname;
        this.quantity = quantity;
        this.logo = logo;
        this.price = price;
        this.outofstock = outofstock;
        this.pending = pending;
    }

    public String getProductid() {
        return productid;
    }

    public String getProductname() {
        return productname;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getLogo() {
        return logo;
    }

    public String getPrice() {
        return price;
    }

    public String getOutofstock() {
        return outofstock;
    }

    public String getPending() {
        return pending;
    }
}
