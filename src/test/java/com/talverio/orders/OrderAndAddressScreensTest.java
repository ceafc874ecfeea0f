/*
 * Drives the order-detail, admin order-detail, saved-address and new-address screens with
 * Robolectric against the local server that TestSupport starts before each test. Addresses are
 * added through the real form: addAddressFrom taps a list's add button, fills and saves
 * AddAdressActivity, then hands its result back to the list, and the test waits until the new row
 * appears. Most steps wait with TestSupport.waitFor, because rows and toasts arrive only after the
 * server replies. One test follows an order from checkout through My Orders to its detail screen
 * and removes products from it.
 */
package com.talverio.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.AddAdressActivity;
import com.talverio.activities.AddressChoose;
import com.talverio.activities.MyAddressChoose;
import com.talverio.activities.NewOrderDetailList;
import com.talverio.activities.NewUsersOrdersHistory;
import com.talverio.activities.OrderDetailList;
import com.talverio.activities.UserOrdersHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order details, the admin's order details, My Addresses and the new-address form, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderAndAddressScreensTest {

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Values are matched by index to name, street, city, pincode and mobile, so at least five must
     * be passed.
     */
    private static void fill(Activity form, String... values) {
        int[] ids = {R.id.addressname, R.id.addressstreet, R.id.addresscity, R.id.addresspincode, R.id.addressmobile};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    /** Taps the list's add button, saves the form, and hands the form's return back to the list. */
    private static void addAddressFrom(Activity list, String street) {
        list.findViewById(R.id.addnewaddress).performClick();
        // The add button uses startActivityForResult, and its intent is reused both to build the
        // form and to return the result.
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        AddAdressActivity screen = Robolectric.buildActivity(AddAdressActivity.class, form).setup().get();
        fill(screen, "Order Tester", street, "Chennai", "600003", "9000000099");
        screen.findViewById(R.id.addresssave).performClick();
        // The form finishes only once the save has gone through, so the test waits for that.
        assertTrue(TestSupport.waitFor(screen::isFinishing));
        // The result is delivered as RESULT_CANCELED with no data; the tests then expect the list
        // to show the new address.
        shadowOf(list).receiveResult(form, Activity.RESULT_CANCELED, null);
    }

    private static String text(RecyclerView list, int row, int id) {
        // row is a child index of the laid-out RecyclerView, so it can name only a row that is on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void orderPlacedAtCheckoutOpensFromMyOrdersAndARemovedProductIsGone() {
        // A newly registered customer has no addresses or orders, so the counts below start from
        // zero.
        TestSupport.register("Order Tester", "order123");
        // Two products are given in the cart extras, numbered product1 up to totalproducts, and
        // the second has quantity 2.
        Intent cart = new Intent(RuntimeEnvironment.getApplication(), AddressChoose.class).putExtra("totalproducts", 2)
                .putExtra("product1", "104").putExtra("product1q", "1").putExtra("product1i", "0")
                .putExtra("product2", "105").putExtra("product2q", "2").putExtra("product2i", "0")
                .putExtra("amount", "13997").putExtra("charges", "0").putExtra("comode", "2").putExtra("payment", "2");
        AddressChoose checkout = Robolectric.buildActivity(AddressChoose.class, cart).setup().get();
        RecyclerView addresses = checkout.findViewById(R.id.addressrecyler);
        addAddressFrom(checkout, "7 Beach Road");
        assertTrue(TestSupport.waitFor(() -> addresses.getChildCount() == 1));
        assertEquals("7 Beach Road", text(addresses, 0, R.id.text_street));
        // Choosing the address places the order and starts NewOrderDetailList with its id.
        addresses.getChildAt(0).findViewById(R.id.chooseaddress).performClick();
        String orderid = TestSupport.started(checkout, NewOrderDetailList.class).getStringExtra("orderid");

        NewUsersOrdersHistory myOrders = Robolectric.buildActivity(NewUsersOrdersHistory.class).setup().get();
        RecyclerView orders = myOrders.findViewById(R.id.recyclerview);
        assertTrue(TestSupport.waitFor(() -> orders.getChildCount() == 1));
        // The single row must open the same order that checkout created.
        orders.getChildAt(0).performClick();
        Intent open = TestSupport.started(myOrders, NewOrderDetailList.class);
        assertEquals(orderid, open.getStringExtra("orderid"));
        NewOrderDetailList detail = Robolectric.buildActivity(NewOrderDetailList.class, open).setup().get();
        RecyclerView products = detail.findViewById(R.id.orderproductrecyler);
        assertTrue(TestSupport.waitFor(() -> products.getChildCount() == 2));
        assertEquals("Tabula 10", text(products, 0, R.id.businessname));
        // Removing the first of the two products leaves the other as the only row.
        products.getChildAt(0).findViewById(R.id.deletfromorder).performClick();
        assertTrue(TestSupport.waitFor(() -> products.getChildCount() == 1));
        assertEquals("Fast Charger 33W", text(products, 0, R.id.businessname));

        // The server keeps an order's last product: the refusal is told and the row stays.
        products.getChildAt(0).findViewById(R.id.deletfromorder).performClick();
        assertTrue(TestSupport.waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, products.getChildCount());
    }

    @Test
    public void adminsRecentOrderOpensInOrderDetailList() {
        // This account's Recent Orders list already has orders on the server, so the test waits
        // for more than zero rows rather than an exact count.
        TestSupport.signIn("9000000001", "admin123");
        UserOrdersHistory recent = Robolectric.buildActivity(UserOrdersHistory.class).setup().get();
        RecyclerView orders = recent.findViewById(R.id.ordersrecyler);
        assertTrue(TestSupport.waitFor(() -> orders.getChildCount() > 0));
        assertEquals("Recent Orders", ((TextView) recent.findViewById(R.id.title)).getText().toString());
        orders.getChildAt(0).performClick();
        // The detail screen is built from the intent that the tapped row started, so it gets that
        // row's extras.
        OrderDetailList detail = Robolectric.buildActivity(OrderDetailList.class, TestSupport.started(recent, OrderDetailList.class)).setup().get();
        RecyclerView products = detail.findViewById(R.id.orderproductrecyler);
        assertTrue(TestSupport.waitFor(() -> products.getChildCount() > 0));
        assertFalse(text(products, 0, R.id.businessname).isEmpty());
    }

    @Test
    public void addressAddedInMyAddressesIsListedAndADeletedOneIsGone() {
        TestSupport.register("Order Tester", "order123");
        MyAddressChoose mine = Robolectric.buildActivity(MyAddressChoose.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.addressrecyler);
        addAddressFrom(mine, "5 Hill Street");
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1));
        assertEquals("5 Hill Street", text(list, 0, R.id.text_street));
        // My Addresses hides the choose button that checkout shows on each row.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.chooseaddress).getVisibility());
        list.getChildAt(0).findViewById(R.id.deleteadress).performClick();
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 0));
        // Once the last address is deleted, the empty-list view is shown.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nobusiness).getVisibility());
    }

    @Test
    public void anEmptyAddressFieldIsRefused() {
        AddAdressActivity form = Robolectric.buildActivity(AddAdressActivity.class).setup().get();
        // The pincode holds only a space, which the form treats as empty.
        fill(form, "Order Tester", "1 Bay Road", "Chennai", " ", "9000000099");
        form.findViewById(R.id.addresssave).performClick();
        assertEquals("Enter Pincode", String.valueOf(((EditText) form.findViewById(R.id.addresspincode)).getError()));
        // When validation fails, no dialog appears and the form stays open.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }
}
