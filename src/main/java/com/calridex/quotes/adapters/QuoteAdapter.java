/*
 * Shows quote images for the quote list screen, reading rows straight from the static
 * QuoteListActivity.QUOTES list on every call. Rows are built the same way as in the favourites
 * adapter, but each Picasso request carries the tag "QuoteAdapter". That tag lets
 * pauseImageRequests and resumeImageRequests hold and restart every pending load from this adapter
 * together, for example while the list is being flung. clear empties the shared list without
 * refreshing the view.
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

import com.calridex.quotes.QuoteListActivity;
import com.calridex.quotes.R;
import com.calridex.quotes.models.Category;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QuoteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public QuoteAdapter(Context context, ArrayList<Quote> quotes, Category category) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (QuoteListActivity.QUOTES != null && QuoteListActivity.QUOTES.size() > 0) ? QuoteListActivity.QUOTES.size() : 0;
    }

    @Override
    public Quote getItem(int position) {
        // Null for a null list or a position past its end; getView then makes no request, so a
        // recycled row keeps whatever image it already had.
        return (QuoteListActivity.QUOTES != null && QuoteListActivity.QUOTES.size() > position) ? QuoteListActivity.QUOTES.get(position) : null;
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
        // Picasso cancels any earlier request bound to the same ImageView, so a recycled row never
        // ends up showing the previous position's image.
        if (quote != null && context != null && holder != null && holder.imgQuote != null) {
            Picasso.with(context)
                    .load(quote.getImage())
                    .placeholder(R.mipmap.loading)
                    .error(R.mipmap.error)
                    .resize(120, 180)
                    .tag("QuoteAdapter")
                    .centerCrop()
                    .into(holder.imgQuote);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imgQuote;
    }

    public void clear() {
        if (QuoteListActivity.QUOTES != null && QuoteListActivity.QUOTES.size() > 0) {
            QuoteListActivity.QUOTES.clear();
        }
    }

    public void pauseImageRequests() {
        // Pauses only the requests tagged in getView; they stay queued until resumeImageRequests
        // runs.
        Picasso.with(context).pauseTag("QuoteAdapter");
    }

    public void resumeImageRequests() {
        // After resuming, the list is redrawn so its rows bind fresh requests; any exception from
        // the redraw is printed and ignored.
        Picasso.with(context).resumeTag("QuoteAdapter");
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
