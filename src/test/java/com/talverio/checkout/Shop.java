package com.talverio.checkout;

import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.talverio.TestSupport;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Setup straight on the server stand-in: a fresh customer, their cart, addresses and orders. */
final class Shop {
    private static int users;
    final String id, mobile;

    private Shop(String id, String mobile) {
        this.id = id;
        this.mobile = mobile;
    }

    /** The settings SplashActivity stores from the stand-in's status (seed.txt), with PRODUCTS as given. */
    static void settings(String products) {
        new SessionManager(RuntimeEnvironment.getApplication()).setCod("1", "50", "500", "10000", "100", "10001", "100000", products, "1", "2099-01-01", "0", "");
    }

    /** Registers a customer and signs them in through the app; cart holds product id / quantity pairs. */
    static Shop customer(String... cart) throws Exception {
        String mobile = String.valueOf(6_000_000_000L + (System.currentTimeMillis() * 10 + users++) % 1_000_000_000L);
        JSONArray login = TestSupport.server(URLS.REGISTERPROFILE, "name", "Cart Tester", "email", mobile + "@example.net", "mobile", mobile, "password", "cart123").getJSONArray("login");
        Shop shop = new Shop(login.getJSONObject(0).getString("id"), mobile);
        for (int i = 0; i < cart.length; i += 2) TestSupport.server(URLS.ADDTOCART, "userid", shop.id, "productid", cart[i], "quantity", cart[i + 1]);
        TestSupport.signIn(mobile, "cart123");
        return shop;
    }

    /** Waits until every load started so far has answered (no progress dialog shows). */
    static void settle() {
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
    }

    /** Saves an unpaid order of one product, as AddressChoose does. */
    String order(String address, String product) throws Exception {
        return TestSupport.server(URLS.NEWORDERSAVE, "userid", id, "addressid", address, "totalproducts", "1", "product1", product, "product1q", "1", "mode", "2").getString("orderid");
    }

    String address(String street, String pincode) throws Exception {
        return TestSupport.server(URLS.NEWADDRESS, "userid", id, "name", "Cart Tester", "street", street, "city", "Town", "pincode", pincode, "mobile", mobile).getString("address_id");
    }
}
