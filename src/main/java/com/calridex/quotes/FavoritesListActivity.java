package com.calridex.quotes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.calridex.quotes.adapters.FavoriteAdapter;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.Util;

import java.util.ArrayList;

/**
 * The favourites in QuoteListActivity's grid, opened with a category of id 0. The list is static:
 * Util loads, saves and clears it, and the detail screen reads it.
 */
public class FavoritesListActivity extends QuoteListActivity {

    public static ArrayList<Quote> FAVOURITES;

    private FavoriteAdapter favoriteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteAdapter = new FavoriteAdapter(this);
        gridView.setAdapter(favoriteAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows what the detail screen changed.
        favoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            Util.deleteFavorites(getApplicationContext());
            favoriteAdapter.clear();
            favoriteAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
