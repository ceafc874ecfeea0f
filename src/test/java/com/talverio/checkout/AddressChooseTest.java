/*
 * Drives the address step of checkout. Each test registers a customer with a cart and addresses
 * through Shop, then walks CartActivity to Next with a chosen payment. It starts AddressChoose
 * with the intent that Next produced. The address list is polled until its rows are laid out, then
 * a row's buttons are clicked. Results are checked on screen, in started intents and in the order
 * record the server returns.
 */
package com.talverio.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.AddAdressActivity;
import com.talverio.activities.AddressChoose;
import com.talverio.activities.CartActivity;
import com.talverio.activities.NewOrderDetailList;
import com.talverio.url.URLS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Checkout addresses: the list, delete, add, and choosing one saves the order. */
@RunWith(RobolectricTestRunner.class)
public class AddressChooseTest {

    /**
     * Runs before each test: starts the server through TestSupport and registers Picasso's content
     * provider, which Robolectric does not start by itself, so image loading in the screens has a
     * context. It also stores the COD settings with a product list of "0", which names none of the
     * products these tests put in carts.
     */
    @Before
    public void server() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Shop.settings("0");
    }

    /** Next from the cart with ecommerce courier and this payment. */
    private static Intent fromCart(int payment) {
        // Builds a fresh cart for the signed-in customer and waits for exactly one row, so callers
        // must set up a one-product cart.
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView rows = cart.findViewById(R.id.load_prod);
        Shop.settle();
        assertTrue(TestSupport.waitFor(() -> rows.getChildCount() == 1));
        cart.findViewById(R.id.ecommercecourier).performClick();
        cart.findViewById(payment).performClick();
        while (shadowOf(cart).getNextStartedActivity() != null) ;
        // Intents started by the earlier clicks are drained just above, so the intent read after
        // Next is the one Next started, or null if Next refused.
        cart.findViewById(R.id.btnnext2).performClick();
        return shadowOf(cart).getNextStartedActivity();
    }

    private static RecyclerView addresses(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.addressrecyler);
        // Both the adapter count and the child count must match, because the adapter can hold rows
        // before the RecyclerView has laid them out as children, and callers read children.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        return list;
    }

    private static String street(RecyclerView list) {
        // Reads the street of the first laid-out row only.
        return ((TextView) list.getChildAt(0).findViewById(R.id.text_street)).getText().toString();
    }

    @Test
    public void codCheckoutOffersTamilNaduAddressesOnlyAndTheChosenOneSavesTheOrder() throws Exception {
        // Product 105 at quantity 2 is 2 × 999 = 1,998, inside the Rs.500 to Rs.10,000 band, so
        // COD is offered with a fee of 50.
        Shop customer = Shop.customer("105", "2");
        customer.address("9 MG Road", "560001");
        customer.address("1 Anna Salai", "600002");
        // With COD as payment, only the address with pincode 600002 is listed and a toast explains
        // why; the 560001 address is left out.
        AddressChoose screen = Robolectric.buildActivity(AddressChoose.class, fromCart(R.id.radiocod)).setup().get();
        RecyclerView list = addresses(screen, 1);
        assertEquals("COD Only For TamilNadu", ShadowToast.getTextOfLatestToast());
        assertEquals("1 Anna Salai", street(list));

        list.getChildAt(0).findViewById(R.id.chooseaddress).performClick();
        Intent[] saved = new Intent[1];
        // The one-element array lets the polling lambda store the intent it found, since a lambda
        // can only capture effectively final locals.
        assertTrue(TestSupport.waitFor(() -> (saved[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(NewOrderDetailList.class.getName() + " 1", saved[0].getComponent().getClassName() + " " + saved[0].getStringExtra("dcpay"));
        // The order is read back from the server as the first entry of its data array and must
        // carry the order id handed to the detail screen.
        JSONObject order = TestSupport.server(URLS.ORDERSFETCH, "userid", customer.id).getJSONArray("data").getJSONObject(0);
        assertEquals(saved[0].getStringExtra("orderid"), order.getString("orderidsingle"));
        // 1998 is the goods amount without the fee, which is stored apart as chargescod 50, and
        // the order stays payment pending.
        assertEquals("1998 50 2 600002 payment pending", order.getString("amount") + " " + order.getString("chargescod") + " "
                + order.getString("totalquantity") + " " + order.getString("pincode") + " " + order.getString("orderstatus"));
    }

    @Test
    public void anAddressIsDeletedAndTheAddButtonOpensTheForm() throws Exception {
        Shop customer = Shop.customer("105", "1");
        customer.address("9 MG Road", "560001");
        customer.address("1 Anna Salai", "600002");
        // With the gateway as payment, both addresses are listed in the order they were added, so
        // row 0 is the 560001 one.
        AddressChoose screen = Robolectric.buildActivity(AddressChoose.class, fromCart(R.id.radiopaymentgateway)).setup().get();
        RecyclerView list = addresses(screen, 2);
        list.getChildAt(0).findViewById(R.id.deleteadress).performClick();
        // The delete is awaited by polling until a single row is left.
        list = addresses(screen, 1);
        assertEquals("1 Anna Salai", street(list));

        screen.findViewById(R.id.addnewaddress).performClick();
        // The add button starts the form for a result, so it is read with
        // getNextStartedActivityForResult.
        assertEquals(AddAdressActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
