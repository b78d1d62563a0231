/*
 * Feeds a ListView with quote image rows taken from the static favourites list held by
 * FavoritesListActivity, reading that shared list on every call instead of keeping a copy.
 * getCount and getItem guard against a null or short list, getView inflates or recycles a row and
 * hands the quote's image URL to Picasso, and clear empties the shared list itself. Because the
 * list is static, changes made elsewhere, such as the toggle in Util.saveFavorites, appear here
 * after the next notifyDataSetChanged.
 */
package com.calridex.quotes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calridex.quotes.FavoritesListActivity;
import com.calridex.quotes.R;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public FavoriteAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (FavoritesListActivity.FAVOURITES != null && FavoritesListActivity.FAVOURITES.size() > 0) ? FavoritesListActivity.FAVOURITES.size() : 0;
    }

    @Override
    public Quote getItem(int position) {
        // Returns null for a null list or a position at or beyond its size, and getView then skips
        // loading an image for that row.
        return (FavoritesListActivity.FAVOURITES != null && FavoritesListActivity.FAVOURITES.size() > position) ? FavoritesListActivity.FAVOURITES.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quote_listitem, parent, false);
            holder = new ViewHolder();
            holder.imgQuote = (ImageView) convertView.findViewById(R.id.imgQuote);
            // The rotate animation runs only for freshly inflated rows, so recycled rows scrolling
            // back into view do not replay it; the preference defaults to on.
            if (PreferenceUtil.getEnableAnimations(context)) {
                Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.rotate);
                hyperspaceJump.setDuration(400);
                convertView.startAnimation(hyperspaceJump);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Quote quote = getItem(position);
        if (quote != null && context != null) {
            Picasso.with(context)
                    .load(quote.getImage())
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.error)
                    .resize(120, 180)
                    .centerCrop()
                    .into(holder.imgQuote);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imgQuote;
    }

    /**
     * Empties the shared static list that other screens also read; the adapter does not refresh
     * itself, so callers need notifyDataSetChanged afterwards.
     */
    public void clear() {
        if (FavoritesListActivity.FAVOURITES != null && FavoritesListActivity.FAVOURITES.size() > 0) {
            FavoritesListActivity.FAVOURITES.clear();
        }
    }
}
