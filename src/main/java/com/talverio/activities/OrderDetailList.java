package com.talverio.activities;

import com.talverio.url.URLS;

/**
 * An order's products as the admin's and the older order list open them. It is a NewOrderDetailList, so
 * OrderProductListAdapter's cast of its context holds and a row's remove button works here too.
 */
public class OrderDetailList extends NewOrderDetailList {

    @Override
    String detailsUrl() {
        return URLS.ORDERDETAILS;
    }
}
