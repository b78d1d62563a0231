/*
 * Shows one quote's picture and acts on it from the menu. onCreate sets the layout id before the
 * base class runs, so the base class can inflate it and read the category; the category then picks
 * which static list the position indexes. onPrepareOptionsMenu and the favourite action both read
 * the check mark back from FavoritesListActivity.FAVOURITES, so it follows that shared list.
 */
package com.calridex.quotes;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.Util;
import com.squareup.picasso.Picasso;

/**
 * One quote's picture: the quote at ARG_POSITION of the favourites for category id 0, else of
 * QuoteListActivity.QUOTES. Its menu toggles the favourite, downloads the picture or saves the shown
 * one to the gallery.
 */
public class DetailQuoteActivity extends BaseActivity {

    private Quote quote;
    private ImageView imgQuote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_detail_quote;
        super.onCreate(savedInstanceState);

        // A missing extra falls back to position 0, the first quote.
        int position = getIntent().getIntExtra(QuoteListActivity.ARG_POSITION, 0);
        // Example: the favourites screen passes a category of id 0 and position 1, giving
        // FAVOURITES.get(1); a null category or any other id indexes QUOTES.
        quote = (category != null && category.getId() == 0 ? FavoritesListActivity.FAVOURITES : QuoteListActivity.QUOTES).get(position);

        imgQuote = (ImageView) findViewById(R.id.imgQuote);
        Picasso.with(this)
                .load(quote.getImage())
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.error)
                .into(imgQuote);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown, so the check mark matches the list even after another
        // screen changed it.
        menu.findItem(R.id.action_favorite).setChecked(isFavorite());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // The same call adds or removes the quote, so the check mark is read back rather
                // than flipped.
                Util.saveFavorites(quote, getApplicationContext());
                item.setChecked(isFavorite());
                return true;
            case R.id.action_download:
                Util.downloadFile(quote.getImage(), getApplicationContext());
                return true;
            case R.id.action_save:
                Drawable drawable = imgQuote.getDrawable();
                // Only a BitmapDrawable yields a bitmap; any other drawable gives a null path. The
                // timestamp gives each save its own file name.
                String path = drawable instanceof BitmapDrawable
                        ? Util.saveImageToGallery(getApplicationContext(), ((BitmapDrawable) drawable).getBitmap(), "quote_" + System.currentTimeMillis() + ".jpg")
                        : null;
                Toast.makeText(this, path != null ? path : getString(R.string.save_failed), Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isFavorite() {
        // Quote.equals compares ids, so a favourite read back from the file still matches. A list
        // that is still null counts as not a favourite.
        return FavoritesListActivity.FAVOURITES != null && FavoritesListActivity.FAVOURITES.contains(quote);
    }
}
