/*
 * Signs in a fixed account before each test and drives the shopping screens (HomeActivity tabs,
 * SearchActivity, ProductDetailList and Comments) under Robolectric against the server started by
 * TestSupport. Network-filled lists are awaited with list(), which returns only when a
 * RecyclerView reports the expected item count and has rows laid out, so tests can click rows by
 * index. A click is checked through the intent it started, taken with next(), or by polling for
 * views that appear or change after the server answers. The expected counts, names, ids and review
 * author come from the server's data.
 */
package com.talverio.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.Comments;
import com.talverio.activities.HomeActivity;
import com.talverio.activities.ProductDetailList;
import com.talverio.activities.ProductList;
import com.talverio.activities.SearchActivity;
import com.talverio.fragments.FragmentNew;
import com.talverio.helpers.SessionManager;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The home, offers and enquiry tabs, search, product details and comments, signed in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    @Before
    public void signIn() throws Exception {
        TestSupport.startServer();
        // Every test in this class runs with this account signed in.
        TestSupport.signIn("9876543210", "arun123");
    }

    /**
     * Expects exactly rows items. For example, list(home, R.id.productrecycler, 8) returns once
     * the adapter holds 8 items and at least one row is attached.
     */
    private static RecyclerView list(Activity a, int id, int rows) {
        assertTrue(TestSupport.waitFor(() -> {
            RecyclerView list = a.findViewById(id);
            // When rows is 0, the child check is skipped, because an empty list lays out nothing.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0);
        }));
        // The view is looked up again, since the one inside the lambda cannot be passed out.
        return a.findViewById(id);
    }

    private static boolean shown(RecyclerView list, int row, int id) {
        // A row index past the laid-out children counts as not shown instead of throwing.
        View v = list.getChildCount() > row ? list.getChildAt(row).findViewById(id) : null;
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Each call takes the next intent the activity started, so successive calls return intents
        // in start order. It fails when nothing was started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    @Test
    public void homeTabShowsTheServersContentAndEachTileGoesWhereItShould() {
        // the deal switch and its end date, as the splash screen stores them
        new SessionManager(RuntimeEnvironment.getApplication()).setCod("1", "0", "0", "0", "0", "0", "0", "0", "1", LocalDate.now().plusDays(30).toString(), "0", "0");
        // The home screen reads the stored deal values while it is being set up, so they are saved
        // before it is built.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView products = list(home, R.id.productrecycler, 8);
        // The main slider and offer slider pages come from the server reply, 3 and 2 here.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.mainslider)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.offerslider)).getAdapter().getCount());
        // The marquee starts empty and is filled only when the server's text arrives.
        assertTrue(TestSupport.waitFor(() -> !text(home.getWindow().getDecorView(), R.id.marquee).isEmpty()));
        RecyclerView categories = list(home, R.id.catrecycler, 4);

        // Clicking the first category tile must open ProductList with that category's name and id
        // as extras.
        categories.getChildAt(0).performClick();
        Intent category = next(home);
        assertEquals(ProductList.class.getName(), category.getComponent().getClassName());
        assertEquals("Mobiles", category.getStringExtra("catname"));
        assertEquals("31", category.getStringExtra("catid"));

        products.getChildAt(0).performClick();
        // With the deal switch on, the first product tile opens its target with isDeal "1".
        assertEquals("1", next(home).getStringExtra("isDeal"));

        products.getChildAt(1).performClick();
        Intent product = next(home);
        assertEquals(ProductDetailList.class.getName(), product.getComponent().getClassName());
        assertEquals("110", product.getStringExtra("productid"));
        // An ordinary product tile opens ProductDetailList with the product id and a type of
        // "User".
        assertEquals("User", product.getStringExtra("type"));

        home.findViewById(R.id.homesearch).performClick();
        assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());

        // The eighth product tile switches the home tab instead of starting an activity, so the
        // fragment and the bottom navigation are checked.
        products.getChildAt(7).performClick();
        assertTrue(TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentNew));
        assertEquals(R.id.action_newarrivals, ((BottomNavigationView) home.findViewById(R.id.bottom)).getSelectedItemId());
    }

    @Test
    public void aDealPastItsEndShowsZeroNotANegativeCountdown() {
        // The deal's end date is yesterday, so the remaining time has already passed.
        new SessionManager(RuntimeEnvironment.getApplication()).setCod("1", "0", "0", "0", "0", "0", "0", "0", "1", LocalDate.now().minusDays(1).toString(), "0", "0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Row 5 is the deal product, as the name check below confirms.
        View deal = list(home, R.id.productrecycler, 8).getChildAt(5);
        assertEquals("Earbuds Air", text(deal, R.id.businessname));
        // The countdown must settle on all-zero text instead of going negative.
        assertTrue(TestSupport.waitFor(() -> text(deal, R.id.address2).equals("00:00:00:00")));
    }

    @Test
    public void offersTabListsTheOffersAndAddsThenRemovesOneInTheCart() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The offers tab is opened by clicking its bottom navigation item view.
        home.findViewById(R.id.action_offers).performClick();
        RecyclerView offers = list(home, R.id.offerrecycler, 3);
        assertEquals("Nova X1", text(offers.getChildAt(0), R.id.businessname));
        // Adding swaps the row's add button for a remove button once the server confirms, and
        // removing swaps it back.
        offers.getChildAt(0).findViewById(R.id.addtocart).performClick();
        assertTrue(TestSupport.waitFor(() -> shown(offers, 0, R.id.removefromcart)));
        offers.getChildAt(0).findViewById(R.id.removefromcart).performClick();
        assertTrue(TestSupport.waitFor(() -> shown(offers, 0, R.id.addtocart)));
    }

    @Test
    public void enquiryReachesTheServerAndAnEmptyOneIsRefused() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.enquiry).performClick();
        // The enquiry views exist only after the enquiry screen has opened, so they are waited for
        // first.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.enquirysend) != null));
        EditText message = home.findViewById(R.id.enquirymessage);
        home.findViewById(R.id.enquirysend).performClick();
        // An empty message is refused on the screen before any request.
        assertEquals("Please Enter Message", String.valueOf(message.getError()));

        message.setText("Do you sell screen guards?");
        home.findViewById(R.id.enquirysend).performClick();
        assertTrue(TestSupport.waitFor(() -> "Enquiry Sent Successfully".equals(ShadowToast.getTextOfLatestToast())));
        // After a successful send the message field is cleared.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void searchFindsProductsByNameAndAddsOneToTheCart() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView field = search.findViewById(R.id.searchview);
        // Passing true submits the query, which starts the search request.
        field.setQuery("nova x1", true);
        RecyclerView results = list(search, R.id.searchrecycler, 1);
        assertEquals("Nova X1", text(results.getChildAt(0), R.id.businessname));
        results.getChildAt(0).findViewById(R.id.addtocart).performClick();
        assertTrue(TestSupport.waitFor(() -> shown(results, 0, R.id.removefromcart)));

        // a new search shows what the server now holds
        RecyclerView.Adapter<?> before = results.getAdapter();
        // Repeating the same query replaces the adapter. The identity check proves fresh results
        // arrived, and a visible remove button shows the server kept the cart item.
        field.setQuery("nova x1", true);
        assertTrue(TestSupport.waitFor(() -> results.getAdapter() != before && shown(results, 0, R.id.removefromcart)));
        results.getChildAt(0).findViewById(R.id.removefromcart).performClick();
        assertTrue(TestSupport.waitFor(() -> shown(results, 0, R.id.addtocart)));
    }

    @Test
    public void searchWithoutResultShowsTheEmptyImage() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.searchview)).setQuery("no such phone", true);
        // With no matches, the empty image shows and the list holds no items.
        assertTrue(TestSupport.waitFor(() -> search.findViewById(R.id.nobusiness).getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.searchrecycler)).getAdapter().getItemCount());
    }

    private static ProductDetailList details(String productid) {
        // Opens details as the home screen does, with a product id and a type of "User".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailList.class).putExtra("productid", productid).putExtra("type", "User");
        ProductDetailList screen = Robolectric.buildActivity(ProductDetailList.class, intent).setup().get();
        // The product name is filled only after the details load, so an empty name means the
        // product is still loading.
        assertTrue(TestSupport.waitFor(() -> !text(screen.getWindow().getDecorView(), R.id.detailname).isEmpty()));
        return screen;
    }

    @Test
    public void detailsShowImagesReviewsAndTheUsersRatingSavedThenDeleted() {
        TestSupport.register("Review Tester", "review123");
        ProductDetailList screen = details("101");
        ViewPager pager = screen.findViewById(R.id.productpager);
        assertEquals(3, pager.getAdapter().getCount());
        // each shown image opens the preview at itself
        List<Integer> opened = new ArrayList<>();
        // ViewPager lays out only the current page and its neighbours, so with three pages only
        // pages 0 and 1 are children. Child order need not match page order, hence the sort.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.image).performClick();
            opened.add(((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager)).getCurrentItem());
        }
        Collections.sort(opened);
        assertEquals(List.of(0, 1), opened);
        // The last preview dialog must page over all three images with a CirclePageIndicator.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(preview.findViewById(R.id.indicator) instanceof CirclePageIndicator);

        RecyclerView reviews = screen.findViewById(R.id.reviewrecycler);
        assertTrue(TestSupport.waitFor(() -> reviews.getAdapter() != null && reviews.getChildCount() > 0));
        // The number of reviews before the user's own rating, for the later count checks.
        int count = reviews.getAdapter().getItemCount();
        // the seeded review is the oldest
        assertEquals("Shop Admin", text(reviews.getChildAt(count - 1), R.id.username));
        // Kept so the summary can be shown to change after saving and to return after deleting.
        String ratings = text(screen.getWindow().getDecorView(), R.id.detailratings);
        ((RatingBar) screen.findViewById(R.id.ownrating)).setRating(5);
        ((EditText) screen.findViewById(R.id.owncomment)).setText("Great phone");
        screen.findViewById(R.id.ratingsave).performClick();
        // the product's ratings, reviews and own rating are three fetches that may answer in any order
        assertTrue(TestSupport.waitFor(() -> reviews.getAdapter().getItemCount() == count + 1 && screen.findViewById(R.id.ratingdelete).getVisibility() == View.VISIBLE
                && !ratings.equals(text(screen.getWindow().getDecorView(), R.id.detailratings))));
        // The newest review is listed first.
        assertEquals("Great phone", text(reviews.getChildAt(0), R.id.comments));

        screen.findViewById(R.id.ratingdelete).performClick();
        // Deleting must return the review count and summary to their earlier values and hide the
        // delete button.
        assertTrue(TestSupport.waitFor(() -> reviews.getAdapter().getItemCount() == count && screen.findViewById(R.id.ratingdelete).getVisibility() == View.GONE
                && ratings.equals(text(screen.getWindow().getDecorView(), R.id.detailratings))));
    }

    @Test
    public void anEmptyRatingIsRefused() {
        ProductDetailList screen = details("104");
        // A rating of zero is refused by a toast on the screen, so the check needs no waiting.
        screen.findViewById(R.id.ratingsave).performClick();
        assertEquals("Please Give Rating", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.ratingdelete).getVisibility());
    }

    @Test
    public void aCommentIsPostedAndListedAndThePostsCountGrows() {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.action_news).performClick();
        RecyclerView feed = list(home, R.id.recyclerView, 2);
        // The comment label starts with the count; for example "3 comments" gives 3.
        int count = Integer.parseInt(text(feed.getChildAt(0), R.id.tv_comment).split(" ")[0]);
        feed.getChildAt(0).findViewById(R.id.tv_comment).performClick();

        // Comments is built from the intent the feed row started.
        Comments comments = Robolectric.buildActivity(Comments.class, next(home)).setup().get();
        RecyclerView list = list(comments, R.id.commentrecycler, count);
        ((EditText) comments.findViewById(R.id.commenttext)).setText("Is it on sale?");
        comments.findViewById(R.id.commentsend).performClick();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count + 1));

        // Pausing and resuming must reload the feed, and the label then shows one more comment.
        controller.pause().resume();
        assertTrue(TestSupport.waitFor(() -> feed.getChildCount() > 0 && text(feed.getChildAt(0), R.id.tv_comment).equals((count + 1) + " comments")));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        // newsid is put as an int and id as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comments.class).putExtra("newsid", 2).putExtra("id", "1");
        Comments comments = Robolectric.buildActivity(Comments.class, intent).setup().get();
        comments.findViewById(R.id.commentsend).performClick();
        // An empty comment is refused with a field error before any request.
        assertEquals("Please Enter Comment", String.valueOf(((EditText) comments.findViewById(R.id.commenttext)).getError()));
    }
}
