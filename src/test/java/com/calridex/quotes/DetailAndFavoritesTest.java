/*
 * Drives the detail and favourites screens against the local quotes server. Each test reaches a
 * detail screen by tapping category 1's grid. Robolectric only records started intents, so each
 * test builds the next activity from the recorded one. The tests check that favourites toggle and
 * persist in pic-quotes.dat, that the favourites grid updates and clears, that a download is
 * queued, and that save writes a JPEG.
 */
package com.calridex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calridex.quotes.views.LoadMoreGridView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives the decoded pictures real pixels, so the colour checks can tell which
 * picture is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailAndFavoritesTest {

    @Before
    public void startServer() throws Exception {
        QuotesServerRule.start();
        // Resets the static list so a favourite from one test cannot carry over into the next.
        FavoritesListActivity.FAVOURITES = null;
    }

    /** Taps the quote at position in category 1's grid and opens the detail screen it asks for. */
    private DetailQuoteActivity openDetail(int position) throws Exception {
        QuoteListActivity list = QuoteListActivityTest.openInspiration().get();
        LoadMoreGridView grid = (LoadMoreGridView) list.findViewById(R.id.lstQuotes);
        // Waits for the first page's eight cells, so the tapped position exists and QUOTES is
        // filled.
        QuotesServerRule.waitFor(() -> grid.getChildCount() == 8);
        shadowOf(grid).performItemClick(position);
        // The tap only recorded an intent, so the detail activity is built from it here.
        return Robolectric.buildActivity(DetailQuoteActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailShowsTheTappedPictureAndTogglesItAsFavourite() throws Exception {
        DetailQuoteActivity detail = openDetail(2);
        ImageView picture = (ImageView) detail.findViewById(R.id.imgQuote);
        // Position 2 is the server's blue picture; waiting for its pixel shows that Picasso has
        // finished loading it.
        QuotesServerRule.waitFor(() -> QuoteListActivityTest.pixel(picture) == QuoteListActivityTest.BLUE);

        RoboMenuItem favourite = new RoboMenuItem(R.id.action_favorite);
        // Calls the handler directly with a fake item, whose check state the activity sets.
        detail.onOptionsItemSelected(favourite);
        assertTrue(favourite.isChecked());
        assertEquals(QuoteListActivity.QUOTES.get(2), FavoritesListActivity.FAVOURITES.get(0));

        // A new start of the app reads them back from pic-quotes.dat.
        FavoritesListActivity.FAVOURITES = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(QuoteListActivity.QUOTES.get(2), FavoritesListActivity.FAVOURITES.get(0));

        // The same action a second time takes the quote off again.
        detail.onOptionsItemSelected(favourite);
        assertFalse(favourite.isChecked());
        assertTrue(FavoritesListActivity.FAVOURITES.isEmpty());
    }

    @Test
    public void favouritesScreenShowsOpensAndClearsTheFavourites() throws Exception {
        DetailQuoteActivity detail = openDetail(0);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        // Favourites are now quote 0, which is red, then quote 3, which is yellow, in that order.
        openDetail(3).onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // BaseActivity's menu starts FavoritesListActivity with a category of id 0.
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        ActivityController<FavoritesListActivity> controller =
                Robolectric.buildActivity(FavoritesListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        FavoritesListActivity favorites = controller.get();
        GridView grid = (GridView) favorites.findViewById(R.id.lstQuotes);
        View empty = favorites.findViewById(R.id.txtEmpty);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The second favourite's detail, where it is taken off; back on the grid it is gone.
        shadowOf(grid).performItemClick(1);
        DetailQuoteActivity favouriteDetail =
                Robolectric.buildActivity(DetailQuoteActivity.class, shadowOf(favorites).getNextStartedActivity()).setup().get();
        ImageView picture = (ImageView) favouriteDetail.findViewById(R.id.imgQuote);
        // Favourite index 1 is quote 3, which is yellow. QUOTES.get(1) would be green, so this
        // proves that the detail screen read FAVOURITES.
        QuotesServerRule.waitFor(() -> QuoteListActivityTest.pixel(picture) == QuoteListActivityTest.YELLOW);
        favouriteDetail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        // onResume calls notifyDataSetChanged, which drops the removed quote from the grid.
        controller.pause().resume();
        QuotesServerRule.waitFor(() -> grid.getChildCount() == 1);

        shadowOf(favorites).clickMenuItem(R.id.action_clear);
        QuotesServerRule.waitFor(() -> grid.getChildCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // File.length gives 0 whether the file is emptied or removed.
        assertEquals(0, new File(favorites.getFilesDir(), "pic-quotes.dat").length());
    }

    @Test
    public void downloadQueuesThePictureIntoPictureQuotes() throws Exception {
        DetailQuoteActivity detail = openDetail(3);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));

        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for quote 3's picture URL, under "Picture Quotes" in the
        // public Pictures folder.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(QuoteListActivity.QUOTES.get(3).getImage(), shadowOf(request).getUri().toString());
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(picturesDir, "Picture Quotes/yellow.png").getPath(), shadowOf(request).getDestination().getPath());
    }

    @Test
    public void saveWritesTheShownPictureAsJpegAndTellsItsPath() throws Exception {
        DetailQuoteActivity detail = openDetail(0);
        ImageView picture = (ImageView) detail.findViewById(R.id.imgQuote);
        QuotesServerRule.waitFor(() -> QuoteListActivityTest.pixel(picture) == QuoteListActivityTest.RED);
        // Makes the external Pictures folder first, so the save has a folder to write into.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // On success the toast text is the saved file's path.
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // Checks that the pixel is reddish rather than an exact value, because JPEG compression is
        // lossy.
        assertTrue(Color.red(saved.getPixel(5, 5)) > 200 && Color.green(saved.getPixel(5, 5)) < 100);
    }
}
