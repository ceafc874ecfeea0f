/*
 * Drives the catalog screens under Robolectric as one customer, who is signed in and verified
 * before each test, and checks what the server's data puts on screen. Helpers wait for a
 * RecyclerView to reach a row count, scroll a position into view and read the next activity
 * started anywhere in the app. With them, each test taps rows and buttons and checks the intent
 * that follows. Several tests repeat a fetch and compare Thread.activeCount() before and after.
 * Two tests replace URLS.baseup so that a request fails, and restore it in a finally block.
 */
package com.talverio.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.Comments;
import com.talverio.activities.HomeActivity;
import com.talverio.activities.ProductDetailList;
import com.talverio.activities.ProductList;
import com.talverio.activities.SubCategory;
import com.talverio.authentication.OtpVerify;
import com.talverio.filter.FilterActivityNew;
import com.talverio.helpers.SessionManager;
import com.talverio.helpers.ShopApplication;
import com.talverio.url.URLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** New arrivals, news feed, categories, product lists and their filter, for a customer of their own. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Static so that it outlives the per-test instances JUnit creates: the first test registers
     * the customer, and every later one signs the same number in again.
     */
    private static String mobile;

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        if (mobile == null) {
            mobile = TestSupport.register("Catalog Tester", "catalog123");
        } else {
            TestSupport.signIn(mobile, "catalog123");
        }
        // the home screen sends a new customer to confirm the number with the code sent to it
        OtpVerify verify = Robolectric.buildActivity(OtpVerify.class, new Intent().putExtra("direct", "0")).setup().get();
        ((EditText) verify.findViewById(R.id.otp)).setText(new SessionManager(verify).getUserDetail().get("OTP2"));
        // Typing the stored OTP2 code and tapping the button confirms the number, so the screens
        // below see a verified customer.
        verify.findViewById(R.id.passchangebtnotp).performClick();
        // Clears the intents started during sign-in and verification, so next() in a test sees
        // only what that test opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits for the list to hold this many rows, then lets a second load that is still on its way land. */
    private static RecyclerView rows(Activity a, int id, int count) throws InterruptedException {
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView list = a.findViewById(id);
            // All of these must hold: the list exists, its adapter holds exactly count items, and
            // at least one row is laid out to be clicked.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
        }));
        // The fixed sleep gives that second response time to arrive; the always-true waitFor is
        // called for the polling pass it makes, not for its result.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        return a.findViewById(id);
    }

    private static View row(RecyclerView list, int i) {
        // Rows off screen have no view holder, so the position is scrolled into view and its
        // holder polled for before the view is returned.
        list.scrollToPosition(i);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shown(RecyclerView list, int i, int id) {
        return row(list, i).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent next() {
        // Read from the application's shadow, so intents started by any activity built in the test
        // are seen here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static SearchView search(Activity a) {
        // The search field is the action view of a toolbar menu item, so the activity's menu must
        // already be inflated for this lookup to find it.
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar2)).getMenu().findItem(R.id.action_searchcat).getActionView();
    }

    private static ActivityController<ProductList> productList(String catname, String catid) {
        // catname and catid are the extras that a category tile puts on its intent, as the
        // category test below checks.
        return Robolectric.buildActivity(ProductList.class, new Intent().putExtra("catname", catname).putExtra("catid", catid)).setup();
    }

    private static void click(RecyclerView list, int i, int id) {
        row(list, i).findViewById(id).performClick();
    }

    @Test
    public void newArrivalsPageAddAndRemoveInTheCartAndOpenDetails() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_newarrivals).performClick();
        // The first page holds five products.
        RecyclerView list = rows(home, R.id.productrecyclerview, 5);
        assertEquals("New Products", home.getTitle().toString());
        assertEquals("Clear Phone Case", text(row(list, 0), R.id.businessname));
        assertEquals("Launching Soon", text(row(list, 1), R.id.soon));

        NestedScrollView nested = home.findViewById(R.id.nested);
        // The offset is content height minus viewport height, the lowest position: 3000 px of
        // content in a 1000 px view scrolls to 2000, which asks for the next page.
        nested.scrollTo(0, nested.getChildAt(0).getMeasuredHeight() - nested.getMeasuredHeight());
        // Two pages are now loaded: ten rows, the tenth coming from the second page.
        RecyclerView all = rows(home, R.id.productrecyclerview, 10);
        assertEquals("Nova X1", text(row(all, 9), R.id.businessname));
        // the third page is empty: the loaded products stay
        nested.scrollTo(0, nested.getChildAt(0).getMeasuredHeight() - nested.getMeasuredHeight());
        // The progress bar going away marks the third fetch as finished, so the count below is
        // read after its empty answer.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.progressbar).getVisibility() == View.GONE));
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.nothing).getVisibility());

        click(all, 0, R.id.addtocart);
        assertTrue(TestSupport.waitFor(() -> shown(all, 0, R.id.removefromcart)));
        // Read once the row has switched buttons, by which time the toast from the add request has
        // been shown.
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        click(all, 0, R.id.removefromcart);
        assertTrue(TestSupport.waitFor(() -> shown(all, 0, R.id.addtocart)));

        row(all, 0).performClick();
        Intent details = next();
        assertOpens(ProductDetailList.class, details);
        // The expected id and type belong to the first new-arrivals product that the server
        // returns.
        assertEquals("110", details.getStringExtra("productid"));
        assertEquals("User", details.getStringExtra("type"));
    }

    @Test
    public void newsFeedShowsPostsLikesUnlikesSharesAndOpensComments() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.action_news).performClick();
        RecyclerView feed = rows(home, R.id.recyclerView, 2);
        View post = row(feed, 0);
        assertEquals("01 May 2024", text(post, R.id.tv_time));
        int likes = Integer.parseInt(text(post, R.id.tv_like));
        // like, dislike, like, dislike, like: the taps share the app's request queue and its threads
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            // The expected count alternates: with likes = 7 the five rounds expect 8, 7, 8, 7, 8,
            // so the loop ends with the post liked.
            int count = likes + (i + 1) % 2;
            post.findViewById(i % 2 == 0 ? R.id.like : R.id.dislike).performClick();
            assertTrue(TestSupport.waitFor(() -> text(post, R.id.tv_like).equals(String.valueOf(count))));
            // After a like the dislike button is shown, and after a dislike the like button.
            assertEquals(View.VISIBLE, post.findViewById(i % 2 == 0 ? R.id.dislike : R.id.like).getVisibility());
        }
        assertTrue(Thread.activeCount() <= threads + 3);

        post.findViewById(R.id.comment).performClick();
        Intent comments = next();
        assertOpens(Comments.class, comments);
        // The first post carries news id 1, and the comments screen is given the signed-in
        // customer's id.
        assertEquals(1, comments.getIntExtra("newsid", 0));
        assertEquals(new SessionManager(home).getUserDetail().get("ID"), comments.getStringExtra("id"));

        // The picture can only be shared once it has loaded, so the test waits for a bitmap in the
        // image view.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) post.findViewById(R.id.imgView_postPic)).getDrawable() instanceof BitmapDrawable));
        post.findViewById(R.id.sharebuttonnews).performClick();
        // The started intent carries the actual share intent under EXTRA_INTENT, which the test
        // unwraps.
        Intent image = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://fileprovider/images/image.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(image.getStringExtra(Intent.EXTRA_TEXT).startsWith("Talverio at 01/05/2024 10:00:00\n"));
        // The picture is written to images/image.png in the cache directory, the file the stream's
        // content URI names, and the file must be non-empty.
        assertTrue(new File(home.getCacheDir(), "images/image.png").length() > 0);
        // without its image (not loaded yet) the post is shared as text
        ((ImageView) post.findViewById(R.id.imgView_postPic)).setImageDrawable(null);
        post.findViewById(R.id.sharebuttonnews).performClick();
        Intent unloaded = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(unloaded.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the same as with the picture; only the stream is dropped.
        assertEquals(image.getStringExtra(Intent.EXTRA_TEXT), unloaded.getStringExtra(Intent.EXTRA_TEXT));

        View second = row(feed, 1);
        assertEquals("03 May 2024", text(second, R.id.tv_time));
        second.findViewById(R.id.sharebuttonnews).performClick();
        Intent text = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the app name and the post time in day/month/year form, then a line
        // break and the post body.
        assertEquals("Talverio at 03/05/2024 18:30:00\nOur store is open on Sunday from 10 am to 6 pm.", text.getStringExtra(Intent.EXTRA_TEXT));

        // reloaded, the liked post offers dislike
        RecyclerView.Adapter<?> before = feed.getAdapter();
        // Pausing and resuming reloads the feed into a new adapter, which the wait detects by
        // comparing it with the old one.
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> feed.getAdapter() != before && feed.getChildCount() > 0));
        View reloaded = row(feed, 0);
        // The post is still liked on the server from the loop above, so like is hidden, and
        // dislike brings the count back to its starting value.
        assertEquals(View.INVISIBLE, reloaded.findViewById(R.id.like).getVisibility());
        reloaded.findViewById(R.id.dislike).performClick();
        assertTrue(TestSupport.waitFor(() -> text(reloaded, R.id.tv_like).equals(String.valueOf(likes))));
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.like).getVisibility());
    }

    @Test
    public void categoriesFilterLocallyAndATileOpensItsProducts() throws Exception {
        SubCategory screen = Robolectric.buildActivity(SubCategory.class).setup().get();
        rows(screen, R.id.subcategoryactivity, 6);
        // setQuery with false changes the text without submitting it; "TAB" matching "Tablets"
        // shows that the match ignores case.
        search(screen).setQuery("TAB", false);
        RecyclerView found = rows(screen, R.id.subcategoryactivity, 1);
        assertEquals("Tablets", text(row(found, 0), R.id.subtempid));
        row(found, 0).performClick();
        Intent products = next();
        assertOpens(ProductList.class, products);
        assertEquals("Tablets", products.getStringExtra("catname"));
        assertEquals("32", products.getStringExtra("catid"));

        search(screen).setQuery("fridge", false);
        // Read with no wait, so the narrowing happens on the list already loaded and empties it at
        // once.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.subcategoryactivity)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nobusiness).getVisibility());
    }

    @Test
    public void categoryListAddsToTheCartAndSearchRemovesItAndRowsOpenDetails() throws Exception {
        ProductList screen = productList("Mobiles", "31").get();
        RecyclerView list = rows(screen, R.id.giftvendorrecyler, 4);
        assertEquals("Mobiles", text(screen.getWindow().getDecorView(), R.id.title));
        // Prices are shown with the currency prefix and a thousands separator.
        assertEquals("Rs.14,999", text(row(list, 0), R.id.address));
        // The third phone is marked out of stock.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.outofstock).getVisibility());
        click(list, 0, R.id.addtocart);
        assertTrue(TestSupport.waitFor(() -> shown(list, 0, R.id.removefromcart)));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        assertEquals("102", next().getStringExtra("productid"));

        // the server holds it: a new list shows it in the cart
        ProductList again = productList("Mobiles", "31").get();
        rows(again, R.id.giftvendorrecyler, 4);
        search(again).setQuery("x1", false);
        RecyclerView found = rows(again, R.id.giftvendorrecyler, 1);
        // The search keeps each row's cart state, so the phone added above offers remove.
        assertTrue(shown(found, 0, R.id.removefromcart));
        click(found, 0, R.id.removefromcart);
        assertTrue(TestSupport.waitFor(() -> shown(found, 0, R.id.addtocart)));
        row(found, 0).performClick();
        Intent details = next();
        assertOpens(ProductDetailList.class, details);
        assertEquals("101", details.getStringExtra("productid"));

        search(again).setQuery("no such phone", false);
        assertEquals(View.VISIBLE, again.findViewById(R.id.nobusiness).getVisibility());
        // A third fresh list confirms that the removal reached the server: its first row offers
        // add again.
        assertTrue(shown(rows(productList("Mobiles", "31").get(), R.id.giftvendorrecyler, 4), 0, R.id.addtocart));
    }

    @Test
    public void dealsListShowsTheDealsWithTheirCountdown() throws Exception {
        // the deal switch and its end, as the splash screen stores them
        new SessionManager(RuntimeEnvironment.getApplication()).setCod("1", "50", "500", "10000", "100", "10001", "100000", "0", "1", LocalDate.now().plusDays(30).toString(), "0", "0");
        ProductList screen = Robolectric.buildActivity(ProductList.class, new Intent().putExtra("isDeal", "1")).setup().get();
        RecyclerView list = rows(screen, R.id.giftvendorrecyler, 2);
        assertEquals("Deals", text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("Nova X2 Pro", text(row(list, 0), R.id.businessname));
        assertEquals("Earbuds Air", text(row(list, 1), R.id.businessname));
        assertEquals("  Deal  ", text(row(list, 0), R.id.offerperc));
        // Polls until the timer has ticked. Depending on the time of day, the remaining whole days
        // show as 29 or 30, followed by hours, minutes and seconds.
        assertTrue(TestSupport.waitFor(() -> text(row(list, 0), R.id.address2).matches("(29|30)D \\d\\d:\\d\\d:\\d\\d")));
    }

    /** Opens the filter from the list, ticks the rows (key, position), leaves by the given button and hands the result back. */
    private static void filter(ActivityController<ProductList> list, int leaveBy, int... ticks) {
        // The open button must be visible before the filter can be opened; the filtered state
        // hides it.
        View open = list.get().findViewById(R.id.filterfloating);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        Intent request = next();
        assertOpens(FilterActivityNew.class, request);
        FilterActivityNew screen = Robolectric.buildActivity(FilterActivityNew.class, request).setup().get();
        for (int i = 0; i < ticks.length; i += 2) {
            // Key 0 picks the price ranges and any other key the rating ranges; the ticks 0, 1, 1,
            // 4 tick price row 1 and then rating row 4.
            RecyclerView ranges = screen.findViewById(ticks[i] == 0 ? R.id.price_recyclerView : R.id.ratings_recyclerView);
            row(ranges, ticks[i + 1]).findViewById(R.id.cb).performClick();
        }
        screen.findViewById(leaveBy).performClick();
        // Both apply and discard must finish the filter screen.
        assertTrue(screen.isFinishing());
        // The list is stopped and restarted as when another screen covers it, and the result is
        // delivered before resume, the order Android uses when returning to an activity.
        list.pause().stop().restart();
        shadowOf(list.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        list.resume();
    }

    @Test
    public void filterKeepsTheProductsInTheTickedRangesUntilCleared() throws Exception {
        ActivityController<ProductList> list = productList("Mobiles", "31");
        rows(list.get(), R.id.giftvendorrecyler, 4);
        // Price row 1 and rating row 4 together keep three of the four phones.
        filter(list, R.id.apply_fltr, 0, 1, 1, 4);
        assertEquals("Products : 3", ShadowToast.getTextOfLatestToast());
        RecyclerView kept = rows(list.get(), R.id.giftvendorrecyler, 3);
        assertEquals(3, kept.getAdapter().getItemCount());
        assertEquals("Pixelon 5", text(row(kept, 2), R.id.businessname));
        // While a filter is applied, the open button is hidden and the clear button takes its
        // place.
        assertEquals(View.GONE, list.get().findViewById(R.id.filterfloating).getVisibility());

        list.get().findViewById(R.id.filterfloatingclear).performClick();
        rows(list.get(), R.id.giftvendorrecyler, 4);
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.filterfloating).getVisibility());
        assertEquals(View.GONE, list.get().findViewById(R.id.filterfloatingclear).getVisibility());
    }

    @Test
    public void discardedRangesAreNotAppliedLater() throws Exception {
        ActivityController<ProductList> list = productList("Mobiles", "31");
        rows(list.get(), R.id.giftvendorrecyler, 4);
        // Rating row 0 is ticked and then thrown away with discard.
        filter(list, R.id.discard, 1, 0);
        rows(list.get(), R.id.giftvendorrecyler, 4);
        assertEquals(View.GONE, list.get().findViewById(R.id.filterfloatingclear).getVisibility());

        // Only price row 1 is ticked now, and it gives the same three products, so the discarded
        // rating tick was not carried over.
        filter(list, R.id.apply_fltr, 0, 1);
        assertEquals("Products : 3", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.filterfloatingclear).getVisibility());
    }

    private static void toBottom(Activity a) {
        NestedScrollView nested = a.findViewById(R.id.nested);
        // Scrolls to content height minus viewport height, the bottom, which asks for the next
        // page.
        nested.scrollTo(0, nested.getChildAt(0).getMeasuredHeight() - nested.getMeasuredHeight());
    }

    @Test
    public void newArrivalsStartNoThreadsPerFetchAndAFailedFetchAfterLeavingIsQuiet() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.action_newarrivals).performClick();
        rows(home, R.id.productrecyclerview, 5);
        // Counted after the first load, then compared after five rounds of reload and second-page
        // fetch, allowing three extra threads.
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            home.findViewById(R.id.action_newarrivals).performClick();
            rows(home, R.id.productrecyclerview, 5);
            toBottom(home);
            rows(home, R.id.productrecyclerview, 10);
        }
        assertTrue(Thread.activeCount() <= threads + 3);

        // the user leaves while the next page is on its way, and it fails
        home.findViewById(R.id.action_newarrivals).performClick();
        rows(home, R.id.productrecyclerview, 5);
        List<String> done = new ArrayList<>();
        // Records the URL of every finished request on the app's shared queue, so the test can see
        // when the new-arrivals fetch ends.
        ShopApplication.queue(home).addRequestFinishedListener(request -> done.add(request.getUrl()));
        String password = URLS.baseup;
        // With URLS.baseup replaced, requests fail; because the field is static, the finally block
        // puts the saved value back for the other tests.
        URLS.baseup = "wrong";
        try {
            toBottom(home);
            // The activity is torn down before the failing page answers, and the wait lets that
            // failure be handled with the screen already destroyed.
            controller.pause().stop().destroy();
            assertTrue(TestSupport.waitFor(() -> done.contains(URLS.HOMENEW)));
        } finally {
            URLS.baseup = password;
        }
    }

    @Test
    public void productListStartsNoThreadsPerFetchAndALaterPageErrorKeepsTheList() throws Exception {
        ActivityController<ProductList> controller = productList("Mobiles", "31");
        ProductList screen = controller.get();
        rows(screen, R.id.giftvendorrecyler, 4);
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            // Each pause and resume reloads the four products, and a cart add and remove follow,
            // so every round makes several requests.
            controller.pause().resume();
            RecyclerView again = rows(screen, R.id.giftvendorrecyler, 4);
            click(again, 0, R.id.addtocart);
            assertTrue(TestSupport.waitFor(() -> shown(again, 0, R.id.removefromcart)));
            click(again, 0, R.id.removefromcart);
            assertTrue(TestSupport.waitFor(() -> shown(again, 0, R.id.addtocart)));
        }
        assertTrue(Thread.activeCount() <= threads + 3);

        String password = URLS.baseup;
        URLS.baseup = "wrong";
        try {
            toBottom(screen);
            // The failed second-page fetch reports its error in a toast.
            assertTrue(TestSupport.waitFor(() -> "Auth Failure Error Plz Try Again!!".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            URLS.baseup = password;
        }
        // After the error, the screen stays open and keeps the four rows it had.
        assertFalse(screen.isFinishing());
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.giftvendorrecyler)).getAdapter().getItemCount());
    }
}
