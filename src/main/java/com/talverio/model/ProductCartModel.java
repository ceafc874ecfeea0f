/*
 * Carries one cart line as thirteen strings, covering price, quantity and identifiers for the cart
 * entry, product and category. The constructor fills them all at once, and they are afterwards
 * read or replaced field by field. Number-like values such as rupees and quantity stay text, so
 * any arithmetic on them needs parsing by the caller. An empty or non-numeric value passes through
 * unchanged.
 */
package com.talverio.model;

public class ProductCartModel {
    /**
     * These fields are package-private, so classes in this package can change them without the
     * setters, and the setters do no checking either.
     */
    String cartid, productname, productcategory, sellername, rupees, productlogo, quantity,productid,brand,catid,install,codavail,codbar;

    /**
     * Arguments are assigned by position in the same order as the field list, so swapping two
     * strings at a call site still compiles but stores each value in the wrong field.
     */
    public ProductCartModel(String cartid, String productname, String productcategory, String sellername, String rupees, String productlogo, String quantity, String productid, String brand, String catid, String install, String codavail, String codbar) {
        this.cartid = cartid;
        this.productname = productname;
        this.productcategory = productcategory;
        this.sellername = sellername;
        this.rupees = rupees;
        this.productlogo = productlogo;
        this.quantity = quantity;
        this.productid = productid;
        this.brand = brand;
        this.catid = catid;
        this.install = install;
        this.codavail = codavail;
        this.codbar = codbar;
    }

    public String getCodbar() {
        return codbar;
    }

    public void setCodbar(String codbar) {
        this.codbar = codbar;
    }

    public String getCodavail() {
        return codavail;
    }

    public void setCodavail(String codavail) {
        this.codavail = codavail;
    }

    public String getInstall() {
        return install;
    }

    public void setInstall(String install) {
        this.install = install;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getCartid() {
        return cartid;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductcategory() {
        return productcategory;
    }

    public void setProductcategory(String productcategory) {
        this.productcategory = productcategory;
    }

    public String getSellername() {
        return sellername;
    }

    public void setSellername(String sellername) {
        this.sellername = sellername;
    }

    /**
     * Returned exactly as stored, with no number conversion or currency formatting.
     */
    public String getRupees() {
        return rupees;
    }

    public void setRupees(String rupees) {
        this.rupees = rupees;
    }

    public String getProductlogo() {
        return productlogo;
    }

    public void setProductlogo(String productlogo) {
        this.productlogo = productlogo;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Only the quantity text changes here, and rupees and every other field keep their values.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
