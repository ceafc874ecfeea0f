/*
 * Exercises CartActivity against the server. Each test creates a customer and cart through Shop,
 * opens the cart and reads rows, totals, dialogs and started intents. The helpers wrap the common
 * steps: open builds a fresh activity and waits for its loads, quantity drives a row's popup, cod
 * picks courier and COD, and next presses Next. Calling open again checks that a change reached
 * the server, not just the screen. COD rules come from the settings stored before each test: fee
 * 50 from Rs.500 to Rs.10,000 and fee 100 from Rs.10,001 to Rs.100,000.
 */
package com.talverio.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.AddressChoose;
import com.talverio.activities.CartActivity;
import com.talverio.activities.ProductDetailList;
import com.talverio.helpers.SessionManager;
import com.talverio.url.URLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The cart: totals, quantity, remove, install, delivery and payment with the COD rules, and Next. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Kept so the reload tests can pause and resume the same activity.
     */
    private ActivityController<CartActivity> controller;
    private CartActivity cart;
    private RecyclerView rows;

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Shop.settings("0");
    }

    /**
     * Builds a new activity each call and waits for the progress dialogs to close and for the
     * expected row count. It then drains intents started during the load, so next() and the click
     * checks see only later starts.
     */
    private void open(int count) {
        controller = Robolectric.buildActivity(CartActivity.class).setup();
        cart = controller.get();
        rows = cart.findViewById(R.id.load_prod);
        Shop.settle();
        assertTrue(TestSupport.waitFor(() -> rows.getChildCount() == count));
        while (shadowOf(cart).getNextStartedActivity() != null) ;
    }

    private String shown(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    private String row(int index, int id) {
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * Returns null when Next starts nothing; the refusal tests assert that and then read the alert
     * that was shown instead.
     */
    private Intent next() {
        cart.findViewById(R.id.btnnext2).performClick();
        return shadowOf(cart).getNextStartedActivity();
    }

    /**
     * String.valueOf turns the CharSequence title into a String so it compares with assertEquals.
     */
    private static String alertTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Joins key=value pairs in the order given, separated by spaces, so a whole set of extras is
     * checked in one assertion; a missing key shows as "=null".
     */
    private static String extras(Intent i, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String key : keys) s.append(key).append('=').append(i.getExtras().get(key)).append(' ');
        return s.toString().trim();
    }

    /** Submits a quantity in the first row's popup; answers the popup's field. */
    private EditText quantity(String value) {
        rows.getChildAt(0).findViewById(R.id.updatequantity).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The field is returned so callers can read the error the popup set on it.
        EditText field = popup.findViewById(R.id.newprice);
        field.setText(value);
        popup.findViewById(R.id.popupsumbit).performClick();
        return field;
    }

    @Test
    public void cartIsTotalledARowOpensItsProductAndNextHandsTheCartToAddressChoose() throws Exception {
        // Arguments are product id and quantity pairs: product 101 once and product 105 twice.
        Shop.customer("101", "1", "105", "2");
        open(2);
        assertEquals("Nova X1 | ₹14,999 | Quantity : 1", row(0, R.id.prodName) + " | " + row(0, R.id.price) + " | " + row(0, R.id.quantity));
        // 14,999 + 2 × 999 = 16,997, with Indian digit grouping.
        assertEquals("Total : ₹16,997", shown(R.id.total_price));
        rows.getChildAt(1).performClick();
        Intent product = shadowOf(cart).getNextStartedActivity();
        assertEquals(ProductDetailList.class.getName(), product.getComponent().getClassName());
        // Row 1 is product 105, and the product screen is opened as a User.
        assertEquals("productid=105 type=User", extras(product, "productid", "type"));

        cart.findViewById(R.id.ecommercecourier).performClick();
        cart.findViewById(R.id.radiopaymentgateway).performClick();
        Intent next = next();
        assertEquals(AddressChoose.class.getName(), next.getComponent().getClassName());
        // Products go as numbered extras; charges is 0 because the payment is the gateway, not
        // COD.
        assertEquals("totalproducts=2 product1=101 product1q=1 product1i=0 product2=105 product2q=2 product2i=0 amount=16997 charges=0 comode=2 payment=2",
                extras(next, "totalproducts", "product1", "product1q", "product1i", "product2", "product2q", "product2i", "amount", "charges", "comode", "payment"));
    }

    @Test
    public void quantityChangeIsSavedAndRetotalled() throws Exception {
        Shop.customer("105", "1");
        open(1);
        quantity("3");
        // The new quantity shows only after the server answers, so it is polled; 3 × 999 = 2,997.
        assertTrue(TestSupport.waitFor(() -> "Quantity : 3".equals(row(0, R.id.quantity))));
        assertEquals("Total : ₹2,997", shown(R.id.total_price));
        // A fresh cart still shows 3, so the change was saved on the server.
        open(1);
        assertEquals("Quantity : 3", row(0, R.id.quantity));
    }

    @Test
    public void quantityOutsideOneToHundredIsRefused() throws Exception {
        Shop.customer("105", "1");
        open(1);
        // Each input is paired with the error it must raise. The 11-digit value, beyond the int
        // range, gets the same message as "+2", not the over-100 one.
        String[][] refused = {{"", "Please Enter Amount"}, {"+2", "Please Enter Valid Amount"}, {"0", "Can't order 0 quantity"}, {"101", "Can't Order More than 100"},
                {"99999999999", "Please Enter Valid Amount"}};
        for (String[] r : refused) assertEquals(r[1], String.valueOf(quantity(r[0]).getError()));
        open(1);
        // None of the refused values was saved.
        assertEquals("Quantity : 1", row(0, R.id.quantity));
    }

    @Test
    public void removedProductsLeaveTheCartUntilItIsEmpty() throws Exception {
        Shop.customer("101", "1", "105", "1");
        open(2);
        rows.getChildAt(0).findViewById(R.id.removefromcart).performClick();
        // Removing row 0 (product 101) leaves only product 105, and the total falls to its 999.
        assertTrue(TestSupport.waitFor(() -> rows.getChildCount() == 1 && "Fast Charger 33W".equals(row(0, R.id.prodName))));
        assertEquals("Total : ₹999", shown(R.id.total_price));
        rows.getChildAt(0).findViewById(R.id.removefromcart).performClick();
        // Removing the last product shows the empty view and hides the bottom bar that holds Next.
        assertTrue(TestSupport.waitFor(() -> cart.findViewById(R.id.nobusiness).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, cart.findViewById(R.id.cardbottomcart).getVisibility());
    }

    @Test
    public void installSwitchShowsForInstallProductsAndIsSaved() throws Exception {
        Shop.customer("107", "1", "105", "1");
        open(2);
        // Product 107 lists first and shows the install switch; product 105 does not.
        SwitchCompat install = rows.getChildAt(0).findViewById(R.id.switchbutton);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.switchbutton).getVisibility());
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        // The toggle is saved with a server call whose success shows as a toast; reopening then
        // shows the switch checked.
        assertTrue(TestSupport.waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast())));
        open(2);
        assertTrue(((SwitchCompat) rows.getChildAt(0).findViewById(R.id.switchbutton)).isChecked());
    }

    /** Ecommerce courier, then COD if offered: whether it is, its note and the total. */
    private String cod() {
        cart.findViewById(R.id.ecommercecourier).performClick();
        View cod = cart.findViewById(R.id.radiocod);
        if (cod.isEnabled()) cod.performClick();
        return cod.isEnabled() + " | " + shown(R.id.codtext) + " | " + shown(R.id.total_price);
    }

    @Test
    public void codAddsTheFeeOfItsBandAndIsRefusedOutsideItsRules() throws Exception {
        Shop.customer("105", "1");
        open(1);
        // 999 is in the first band, so the fee of 50 gives 999 + 50 = 1,049.
        assertEquals("true | COD Charges Rs.50 for less than Rs.10000 order value | Total : ₹1,049", cod());
        // The fee travels as charges; amount stays the goods total of 999.
        assertEquals("charges=50 payment=3 amount=999", extras(next(), "charges", "payment", "amount"));
        // Picking local courier shows an info alert and disables COD.
        cart.findViewById(R.id.localcourier).performClick();
        assertEquals("Local Courier Info !", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertFalse(cart.findViewById(R.id.radiocod).isEnabled());

        // Product 101 is 14,999 + 100 = 15,099 in the second band. Product 110 at 299 is under the
        // Rs.500 minimum. Product 102 × 5 = 1,24,995 is over Rs.100,000. Product 107 itself
        // refuses COD, and the refused totals carry no fee.
        String[][] carts = {{"101", "1", "true | COD Charges Rs.100 for less than Rs.100000 order value | Total : ₹15,099"},
                {"110", "1", "false | COD Not Avail Less than Rs.500 order value | Total : ₹299"},
                {"102", "5", "false | COD Not Avail more than Rs.100000 order value | Total : ₹1,24,995"},
                {"107", "1", "false | Due to Some Products COD Not Available  | Total : ₹29,999"}};
        for (String[] c : carts) {
            Shop.customer(c[0], c[1]);
            open(1);
            assertEquals(c[2], cod());
        }
        // After the loop the cart holds product 107, whose row marks COD as not available.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.codnotavail).getVisibility());

        // The product is added straight on the server for user 3, then that blocked account signs
        // in so its cart is non-empty.
        TestSupport.server(URLS.ADDTOCART, "userid", "3", "productid", "105", "quantity", "1");
        TestSupport.signIn("9000000003", "blocked123");
        open(1);
        assertEquals("false | Your Account Blocked for Cash On Delivery  | Total : ₹999", cod());
    }

    @Test
    public void codAtExactlyTheMinimumOrderValueCarriesTheFirstBandsFee() throws Exception {
        // The third argument, the COD minimum, is set to 999, exactly product 105's price. The
        // settings are stored here in place of the ones from setUp.
        new SessionManager(RuntimeEnvironment.getApplication()).setCod("1", "50", "999", "10000", "100", "10001", "100000", "0", "1", "2099-01-01", "0", "");
        Shop.customer("105", "1");
        open(1);
        assertEquals("true | COD Charges Rs.50 for less than Rs.10000 order value | Total : ₹1,049", cod());
        assertEquals("charges=50 payment=3 amount=999", extras(next(), "charges", "payment", "amount"));
    }

    @Test
    public void reloadingTheCartStartsNoNewThreads() throws Exception {
        Shop.customer("105", "1");
        open(1);
        // The tolerance of 3 allows threads the system starts on its own, while five reloads that
        // each started a thread would exceed it.
        int before = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            controller.pause().resume();
            Shop.settle();
        }
        assertTrue(Thread.activeCount() <= before + 3);
    }

    @Test
    public void codChosenBeforeTheCartReloadsIsNotSentWithoutItsFee() throws Exception {
        Shop.customer("105", "1");
        open(1);
        // COD is chosen, then the reload clears the payment choice, so Next is refused instead of
        // sending COD without its fee.
        cod();
        controller.pause().resume();
        Shop.settle();
        assertNull(next());
        assertEquals("Select Payment Method", alertTitle());
    }

    @Test
    public void oneBulbOfThePairedProductsHidesCheckoutUntilTwoAreTaken() throws Exception {
        // With products 110 and 105 in the settings list, one unit of 105 raises "Quantity Issue"
        // and hides checkout until the quantity is 2.
        Shop.settings("110,105");
        Shop.customer("105", "1");
        open(1);
        assertEquals("Quantity Issue", alertTitle());
        assertEquals(View.GONE, cart.findViewById(R.id.cardbottomcart).getVisibility());
        quantity("2");
        assertTrue(TestSupport.waitFor(() -> cart.findViewById(R.id.cardbottomcart).getVisibility() == View.VISIBLE));
    }

    @Test
    public void nextNeedsDeliveryPaymentAndTheLimits() throws Exception {
        Shop.customer("107", "1");
        open(1);
        // Each pass presses Next, expects the next refusal, then makes the choice that refusal
        // asked for. A 0 means no click after the last title. UPI is refused for 29,999 with
        // "Limit Exceeded", and the gateway then passes.
        String[] titles = {"Select Delivery Method", "Select Payment Method", "Limit Exceeded"};
        int[] choices = {R.id.ecommercecourier, R.id.upipay, 0};
        for (int i = 0; i < titles.length; i++) {
            assertNull(next());
            assertEquals(titles[i], alertTitle());
            if (choices[i] != 0) cart.findViewById(choices[i]).performClick();
        }
        cart.findViewById(R.id.radiopaymentgateway).performClick();
        assertEquals("payment=2", extras(next(), "payment"));

        Shop.customer("108", "15");
        open(1);
        // 15 units of product 108 exceed 4,99,999, and this refusal comes before the delivery
        // check, since no courier was picked.
        assertNull(next());
        assertEquals("Limit Exceeded", alertTitle());
        assertEquals("We are Not able to Accept Payments More than 4,99,999. Please Modify the Products to be less than 5,00,000",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
