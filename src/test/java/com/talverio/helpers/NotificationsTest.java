/*
 * Tests NotificationActivity over the notifications table of DatabaseHelper. Rows are inserted
 * with SQL before the screen starts, and assertions then read both the database and the screen.
 * The first test checks the newest-first order and that confirming the clear empties the table and
 * shows the empty view. The second test checks that a "News Update" item opens NewsfeedCall, which
 * loads posts from the server.
 */
package com.talverio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talverio.R;
import com.talverio.TestSupport;
import com.talverio.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void listShowsNewestFirstAndClearEmptiesIt() {
        // Inserts rows straight into the table, so the screen reads what is already stored when it
        // starts.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String title : new String[]{"Order Shipped", "News Update"}) {
            db.getWritableDatabase().execSQL("INSERT INTO notifications (title, message) VALUES (?, ?)", new Object[]{title, title + "!"});
        }
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(2, db.getnotificationcount());
        // "News Update" was inserted last, so it comes first.
        assertEquals("News Update", db.getAllNotifications().get(0).getTitle());
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        assertEquals(View.GONE, screen.findViewById(R.id.noNotifications).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(screen).clickMenuItem(R.id.clearnotification);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The clear is confirmed with the dialog's negative button, and the empty view shows once
        // the count reaches 0.
        assertTrue(TestSupport.waitFor(() -> db.getnotificationcount() == 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noNotifications).getVisibility());
    }

    @Test
    public void newsUpdateOpensTheNewsFeed() throws Exception {
        TestSupport.startServer();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO notifications (title, message) VALUES (?, ?)", new Object[]{"News Update", "A new post"});
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewNotifications);
        // Measuring and laying out the RecyclerView by hand creates the child views, so
        // getChildAt(0) exists to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsfeedCall.class.getName(), next.getComponent().getClassName());

        NewsfeedCall feed = Robolectric.buildActivity(NewsfeedCall.class, next).setup().get();
        RecyclerView posts = feed.findViewById(R.id.recyclerView);
        // The feed is built from the intent the notification started and must show at least two
        // posts from the server.
        assertTrue(TestSupport.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() >= 2));
    }
}
