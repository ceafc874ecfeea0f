/*
 * Holds one address as the strings it was given: its id, name, street, city, pincode, mobile
 * number and verify value. Nothing is parsed or checked, and no field can change after
 * construction. The constructor takes seven Strings in a row, so two swapped arguments would
 * compile without any warning.
 */
package com.talverio.model;

public class AddressModel {

    private final String addressid;
    private final String name;
    private final String street;
    private final String city;
    private final String pincode;
    private final String mobile;
    private final String verify;

    public AddressModel(String addressid, String name, String street, String city, String pincode, String mobile, String verify) {
        this.addressid = addressid;
        this.name = name;
        this.street = street;
        this.city = city;
        this.pincode = pincode;
        this.mobile = mobile;
        this.verify = verify;
    }

    public String getAddressid() {
        return addressid;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVerify() {
        return verify;
    }
}
