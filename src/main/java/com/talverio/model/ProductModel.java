/*
 * Describes one product listing as strings for identity, name, image, prices, ratings, stock,
 * category, cart, offer, status and deal. It also holds a deal end time and a SessionManager
 * reference. The constructor fills every field at once, getters return the stored references, and
 * setters overwrite them without validation. Because the session manager travels inside each
 * product, code holding only the product can still reach the session it was built with.
 */
package com.talverio.model;

import com.talverio.helpers.SessionManager;

import java.util.Date;

public class ProductModel {
    /**
     * Prices and ratings are text, so sorting or comparing them numerically needs parsing first;
     * as strings, "9" compares greater than "10".
     */
    String productid,productname,logoimage,price,ratings,ratingscount,outofstock,catname,cart,offer,fullprice,status,deal;
    SessionManager sessionManager;
    Date dealEnd;

    /**
     * Parameter order differs from the field declaration, with cart before catname. Callers must
     * pass them in this order even though the fields are listed the other way round.
     */
    public ProductModel(String productid, String productname, String logoimage, String price, String ratings, String ratingscount, String outofstock, String cart, String catname, String offer, String fullprice, String status, String deal, SessionManager sessionManager, Date dealEnd) {
        this.productid = productid;
        this.productname = productname;
        this.logoimage = logoimage;
        this.price = price;
        this.ratings = ratings;
        this.ratingscount = ratingscount;
        this.outofstock = outofstock;
        this.catname = catname;
        this.cart = cart;
        this.offer = offer;
        this.fullprice = fullprice;
        this.status = status;
        this.deal = deal;
        this.sessionManager = sessionManager;
        // The Date is stored by reference, not copied, so a caller that later mutates that Date
        // object also changes this product's deal end.
        this.dealEnd = dealEnd;
    }

    public Date getDealEnd() {
        return dealEnd;
    }

    public void setDealEnd(Date dealEnd) {
        this.dealEnd = dealEnd;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getFullprice() {
        return fullprice;
    }

    public void setFullprice(String fullprice) {
        this.fullprice = fullprice;
    }

    public String getCart() {
        return cart;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getOutofstock() {
        return outofstock;
    }

    public void setOutofstock(String outofstock) {
        this.outofstock = outofstock;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getLogoimage() {
        return logoimage;
    }

    public void setLogoimage(String logoimage) {
        this.logoimage = logoimage;
    }

    public String getRatings() {
        return ratings;
    }

    public void setRatings(String ratings) {
        this.ratings = ratings;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRatingscount() {
        return ratingscount;
    }

    public void setRatingscount(String ratingscount) {
        this.ratingscount = ratingscount;
    }
}
