/*
 * Lists categories in rows of the platform's simple_list_item_1 layout, each showing the
 * category's name.
 */
package com.calridex.quotes.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calridex.quotes.models.Category;

import java.util.ArrayList;

/**
 * One row a category, showing its name.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, android.R.layout.simple_list_item_1, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter creates or reuses the row, whose root is a TextView. The next line then
        // replaces the text that ArrayAdapter set from the item's toString().
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
