/*
 * Tests category 1's paged grid of quote pictures against the quotes server. Each test opens the
 * grid through openInspiration, which the detail tests also use. Pages are fetched by dragging
 * with synthetic touch events, because LoadMoreGridView only loads more during a user scroll. The
 * pictures are told apart by one sampled pixel. Checks run on the static QUOTES, LAST_PAGE and
 * LIMIT and cover order, page size, loading one page at a time, refresh, dropped and failed
 * answers, recreation, and Picasso waiting during flings.
 */
package com.calridex.quotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.calridex.quotes.adapters.QuoteAdapter;
import com.calridex.quotes.models.Category;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.MySingleton;
import com.calridex.quotes.views.LoadMoreGridView;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteListActivityTest {

    // The colours of the server's pictures, in the order of its quotes.
    static final int RED = 0xffe53935, GREEN = 0xff43a047, BLUE = 0xff1e88e5, YELLOW = 0xfffdd835;

    /**
     * Set anew before each test by openCategory.
     */
    private ActivityController<QuoteListActivity> controller;
    private LoadMoreGridView grid;

    /** Starts the server and opens category 1's grid, as a tap on the launcher does. */
    static ActivityController<QuoteListActivity> openInspiration() throws Exception {
        QuotesServerRule.start();
        // Category 1, named "Inspiration", which the server has quotes for.
        Intent intent = new Intent().putExtra("category", new Category(1, "Inspiration"));
        return Robolectric.buildActivity(QuoteListActivity.class, intent).setup();
    }

    @Before
    public void openCategory() throws Exception {
        controller = openInspiration();
        grid = (LoadMoreGridView) controller.get().findViewById(R.id.lstQuotes);
    }

    /** A pixel of the picture that the view shows, 0 while it shows none. */
    static int pixel(ImageView view) {
        // Samples the pixel at (5,5). Any drawable that is not a BitmapDrawable gives 0, which
        // matches none of the colours.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) : 0;
    }

    private static int pixel(AbsListView grid, int position) {
        // getChildAt counts only the visible children. Example: position 9 with first visible
        // position 4 is child 5. Only visible positions work.
        return pixel((ImageView) grid.getChildAt(position - grid.getFirstVisiblePosition()));
    }

    private void dragToEnd() {
        // A negative step moves the finger up, which scrolls toward the end.
        drag(-300);
    }

    private void drag(int step) {
        long time = SystemClock.uptimeMillis();
        // A down event, ten moves each one step further, then an up event. For a step of -300, the
        // finger ends at y 200 - 3000 = -2800.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + i * step, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 200 + 10 * step, 0));
    }

    private void loadTwoPages() throws InterruptedException {
        // Pages hold eight quotes here, so two pages make 16.
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 8);
        dragToEnd();
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 16);
    }

    @Test
    public void showsTheServersPicturesOfTheFirstPageInOrder() throws Exception {
        // Eight cells fit on the default screen; waiting for cell 7 to turn yellow shows that the
        // whole first page has loaded.
        QuotesServerRule.waitFor(() -> grid.getChildCount() == 8 && pixel(grid, 7) == YELLOW);
        int[] pixels = new int[8];
        for (int i = 0; i < 8; i++) {
            pixels[i] = pixel(grid, i);
        }
        // The server's pictures repeat its four colours in order.
        assertArrayEquals(new int[] {RED, GREEN, BLUE, YELLOW, RED, GREEN, BLUE, YELLOW}, pixels);
        assertEquals(1, QuoteListActivity.LAST_PAGE);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void aTallScreenAsksForFifteen() throws Exception {
        // The taller screen qualifiers make the grid ask for 15 quotes a page instead of 8.
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 15);
        assertEquals(15, QuoteListActivity.LIMIT);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnceAtATime() throws Exception {
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 8);
        dragToEnd();
        // The second drag comes while page 2 is still pending, so no page 3 is asked for and
        // LAST_PAGE stays 2.
        dragToEnd();
        assertEquals(2, QuoteListActivity.LAST_PAGE);
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 16);
        // Once page 2 has arrived, a new drag asks for page 3.
        dragToEnd();
        assertEquals(3, QuoteListActivity.LAST_PAGE);
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 24);
    }

    @Test
    public void pullToRefreshStartsAgainFromPageOne() throws Exception {
        loadTwoPages();
        // Refreshing empties QUOTES and resets LAST_PAGE at once, before the server answers.
        controller.get().mPtrFrame.autoRefresh(true);
        assertEquals(0, QuoteListActivity.QUOTES.size());
        assertEquals(1, QuoteListActivity.LAST_PAGE);
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 8);
    }

    @Test
    public void aResponseAfterLeavingIsDroppedAndItsPageAskedAgain() throws Exception {
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 8);
        dragToEnd();
        // Leaving for the detail screen drops page 2's answer and puts LAST_PAGE back to 1, so
        // QUOTES keeps eight.
        shadowOf(grid).performItemClick(0);
        QuotesServerRule.waitFor(() -> QuoteListActivity.LAST_PAGE == 1);
        assertEquals(8, QuoteListActivity.QUOTES.size());

        controller.pause().stop().restart().resume();
        // Scrolls back first; the grid is already at its end, so another drag down would not reach
        // the end anew.
        drag(300);
        dragToEnd();
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 16);
    }

    @Test
    public void aPageWhoseRequestFailsIsAskedAgain() throws Exception {
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 8);
        dragToEnd();
        // The second page's request fails as with no connection, and its answer is not delivered.
        Request<?>[] second = new Request<?>[1];
        // A filter that returns false cancels nothing; it only visits the queue to capture the
        // pending second-page request.
        MySingleton.getInstance(controller.get()).getRequestQueue().cancelAll(request -> {
            second[0] = request;
            return false;
        });
        // The error is delivered by hand, then the request is cancelled so that its real answer is
        // never delivered.
        second[0].deliverError(new NoConnectionError());
        second[0].cancel();

        drag(300);
        dragToEnd();
        // LAST_PAGE 2 rather than 3 shows that the failed page is asked for again.
        assertEquals(2, QuoteListActivity.LAST_PAGE);
        QuotesServerRule.waitFor(() -> QuoteListActivity.QUOTES.size() == 16);
    }

    @Test
    public void recreateKeepsPageLimitAndQuotes() throws Exception {
        loadTwoPages();
        controller.recreate();
        // Gives any request sent by recreation time to land, so the checks would see a reload of
        // page 1.
        Thread.sleep(500);
        QuotesServerRule.waitFor(() -> true);
        assertEquals(2, QuoteListActivity.LAST_PAGE);
        assertEquals(8, QuoteListActivity.LIMIT);
        assertEquals(16, QuoteListActivity.QUOTES.size());
    }

    @Test
    public void pictureLoadsWaitWhileTheGridFlings() throws Exception {
        QuotesServerRule.waitFor(() -> grid.getChildCount() == 8 && pixel(grid, 0) == RED);
        for (Quote quote : QuoteListActivity.QUOTES) {
            // Clears Picasso's memory copies, so rebinding the cells must fetch the pictures
            // again.
            Picasso.with(controller.get()).invalidate(quote.getImage());
        }
        // The state is set straight on the grid as a fling; the test expects the rebind below to
        // load no picture, so cell 0 is not red.
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        ((QuoteAdapter) grid.getAdapter()).notifyDataSetChanged();
        Thread.sleep(500);
        QuotesServerRule.waitFor(() -> true);
        assertNotEquals(RED, pixel(grid, 0));

        // Back to idle, the held-back loads run and cell 0 turns red again.
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        QuotesServerRule.waitFor(() -> pixel(grid, 0) == RED);
    }
}
