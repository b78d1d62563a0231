package com.calridex.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.calridex.quotes.models.Category;

/**
 * Sets the layout that the subclass put in layoutResID, reads the "category" extra, and gives every
 * screen the menu that opens the favourites and the settings.
 */
public class BaseActivity extends AppCompatActivity {

    protected int layoutResID;
    protected Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        category = (Category) getIntent().getSerializableExtra("category");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                // The favourites take QuoteListActivity's category-id-0 path.
                Intent intent = new Intent(this, FavoritesListActivity.class);
                intent.putExtra("category", new Category(0, getString(R.string.favorites)));
                startActivity(intent);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
