/*
 * Holds one order as shown in a user's order list. It keeps fourteen string values, among them the
 * order id, address name and full address, product count, date, time and status, delivery, total
 * amount and charges, and the cname, cid, courierid and payid values. Amounts and counts stay as
 * strings and are never parsed or checked here. Every field is fixed at construction.
 */
package com.talverio.model;

public class UsersOrdersModel {

    private final String orderid;
    private final String addressname;
    private final String productcount;
    private final String orderdate;
    private final String ordertime;
    private final String orderstatus;
    private final String delivery;
    private final String totalamount;
    private final String cname;
    private final String cid;
    private final String courierid;
    private final String fulladdress;
    private final String payid;
    private final String charges;

    /**
     * Every parameter is a String and each is stored in the field of the same name, so a caller
     * that swaps two arguments of the fourteen compiles but fills the wrong fields.
     */
    public UsersOrdersModel(String orderid, String addressname, String productcount, String orderdate, String ordertime, String orderstatus, String delivery, String totalamount, String cname, String cid, String courierid, String fulladdress, String payid, String charges) {
        this.orderid = orderid;
        this.addressname = addressname;
        this.productcount = productcount;
        this.orderdate = orderdate;
        this.ordertime = ordertime;
        this.orderstatus = orderstatus;
        this.delivery = delivery;
        this.totalamount = totalamount;
        this.cname = cname;
        this.cid = cid;
        this.courierid = courierid;
        this.fulladdress = fulladdress;
        this.payid = payid;
        this.charges = charges;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getAddressname() {
        return addressname;
    }

    public String getProductcount() {
        return productcount;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public String getCname() {
        return cname;
    }

    public String getCid() {
        return cid;
    }

    public String getCourierid() {
        return courierid;
    }

    public String getFulladdress() {
        return fulladdress;
    }

    public String getPayid() {
        return payid;
    }

    public String getCharges() {
        return charges;
    }
}
