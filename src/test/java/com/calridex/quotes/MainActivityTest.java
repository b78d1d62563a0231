package com.calridex.quotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calridex.quotes.models.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheServersCategoriesAndOpensTheTappedOne() throws Exception {
        QuotesServerRule.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstCategories);

        QuotesServerRule.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Love", ((Category) list.getAdapter().getItem(1)).getName());

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuoteListActivity.class.getName(), intent.getComponent().getClassName());

        QuoteListActivity quotes = Robolectric.buildActivity(QuoteListActivity.class, intent).setup().get();
        assertEquals("Love", quotes.getSupportActionBar().getTitle());
    }
}
