/*
 * Shows the quotes of one category in a grid that loads more pages on scroll and reloads from page
 * one on pull-down. The loaded quotes, the last page number and the page size live in public
 * static fields, so they outlive this instance and other classes can read them. getQuotes raises
 * LAST_PAGE before sending a request and steps it back when the response is discarded or fails.
 * Responses are applied only while the screen is started, and onDestroy cancels the requests
 * tagged with TAG. A category with id 0 or no category loads favourites instead of fetching. On
 * recreation, saved state supplies the page, the limit and a copy of the list.
 */
package com.calridex.quotes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridex.quotes.adapters.QuoteAdapter;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.util.CustomRequest;
import com.calridex.quotes.util.MySingleton;
import com.calridex.quotes.util.PreferenceUtil;
import com.calridex.quotes.util.Util;
import com.calridex.quotes.views.LoadMoreGridView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    public static final String ARG_LAST_PAGE = "lastPage";
    public static final String ARG_POSITION = "position";
    public static final String ARG_LIMIT = "limit";
    public static final String ARG_QUOTES = "quotes";

    private final String TAG = QuoteListActivity.class.getSimpleName();

    /**
     * Cleared at each onCreate and appended to by responses. The adapter is built with null
     * instead of a list and is notified after this list changes.
     */
    public static ArrayList<Quote> QUOTES;
    public static int LAST_PAGE = 0;
    /**
     * Page size; onCreate replaces it with getLimit, which returns 8 or 15.
     */
    public static int LIMIT = 8;

    private QuoteAdapter gridAdapter;
    protected LoadMoreGridView gridView;
    protected PtrClassicFrameLayout mPtrFrame;

    /**
     * True between onStart and onStop, and cleared as soon as a quote is tapped. A response that
     * arrives while this is false is thrown away.
     */
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_quote_list;
        super.onCreate(savedInstanceState);

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Caviar_Dreams_Bold.ttf");

        // Reusing the static list means one shared instance remains in place across activity
        // instances.
        if (QUOTES == null) {
            QUOTES = new ArrayList<>();
        } else {
            QUOTES.clear();
        }

        LAST_PAGE = 0;
        LIMIT = getLimit();

        gridView = (LoadMoreGridView) findViewById(R.id.lstQuotes);
        gridView.setOnScrollListener(this);

        ImageView imgLoading = (ImageView) findViewById(R.id.imgLoading);
        TextView txtEmpty = (TextView) findViewById(R.id.txtEmpty);
        txtEmpty.setTypeface(typeface);

        // A real category shows a loading image while the grid is empty. The favourites case (no
        // category or id 0) shows the empty-text view instead.
        if (category != null && category.getId() != 0) {
            gridView.setEmptyView(imgLoading);
        } else {
            gridView.setEmptyView(txtEmpty);
        }

        gridAdapter = new QuoteAdapter(
                getApplicationContext(),
                null,
                category
        );

        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before opening the detail screen, so a page that lands meanwhile is
                // dropped and its page number stepped back.
                active = false;

                Intent intent = new Intent(
                        QuoteListActivity.this,
                        DetailQuoteActivity.class
                );

                intent.putExtra(
                        "category",
                        category
                );

                // Only the tapped position is passed along with the category; the list itself is
                // not put in the Intent.
                intent.putExtra(
                        ARG_POSITION,
                        position
                );

                startActivity(intent);
            }
        });

        // Runs before mPtrFrame is assigned. Every callback null-checks mPtrFrame, and responses
        // arrive asynchronously. A recreated screen takes its pages from the saved state instead.
        if (savedInstanceState == null) {
            getQuotes();
        }

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts only when the header is released, not when it
        // is pulled past the threshold.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page one: LAST_PAGE is reset and the adapter cleared
                // before fetching.
                if (category != null && category.getId() != 0) {
                    try {
                        LAST_PAGE = 0;

                        if (gridAdapter != null) {
                            gridAdapter.clear();
                        }

                        getQuotes();
                    } catch (Exception e) {
                        Toast.makeText(QuoteListActivity.this, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Favourites have nothing to reload, so the header is closed at once.
                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        gridView.setOnLoadMoreListener(new LoadMoreGridView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (category != null && category.getId() != 0) {
                    getQuotes();
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Uses category without a null check, unlike the checks above.
        actionBar.setTitle(category.getName());

        if (PreferenceUtil.getEnableAnimations(getApplicationContext())) {
            overridePendingTransition(
                    R.anim.push_left_in,
                    R.anim.fade_out
            );
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        active = false;
    }

    /**
     * Decides whether to fetch the next page. If it does, it raises LAST_PAGE first and builds the
     * request from it. For example, with LIMIT 8 and a new LAST_PAGE of 2, the query asks for
     * start=8&limit=8. When no new page is due, it only closes the load-more footer and the
     * refresh header.
     */
    private void getQuotes() {
        if (category != null && category.getId() != 0) {
            int page = Util.getPageNumber(
                    LAST_PAGE,
                    LIMIT,
                    (gridAdapter == null ? 0 : gridAdapter.getCount())
            );

            // Only a page beyond LAST_PAGE is requested; otherwise the spinners are closed with no
            // network call.
            if (page > LAST_PAGE) {

                LAST_PAGE = page;

                if (category != null) {
                    MySingleton mySingleton = MySingleton.getInstance(getApplicationContext());

                    HashMap<String, String> map = new HashMap<>();

                    CustomRequest customRequest = new CustomRequest(
                            mySingleton.getURL() + "?action=getQuotes&categoryId=" + category.getId() + "&start=" + ((LAST_PAGE - 1) * LIMIT) + "&limit=" + LIMIT,
                            map,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG, "Active ====== " + active);

                                    try {
                                        // The footer and header are closed before the active
                                        // check, so they close even when the page is then
                                        // discarded.
                                        gridView.onLoadMoreComplete();

                                        if (mPtrFrame != null) {
                                            mPtrFrame.refreshComplete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // An inactive screen drops the page and steps LAST_PAGE back
                                    // by one, so the next load asks for the same page again.
                                    if (active) {
                                        try {
                                            GsonBuilder gsonBuilder = new GsonBuilder();
                                            Gson gson = gsonBuilder.create();

                                            JSONArray jsonArray = response.getJSONArray("quotes");

                                            List<Quote> list = Arrays.asList(gson.fromJson(jsonArray.toString(), Quote[].class));

                                            if (list.size() > 0) {
                                                if (QUOTES == null) {
                                                    QUOTES = new ArrayList<>();
                                                } else {
                                                    QUOTES.addAll(list);
                                                }
                                            }

                                            // Redraws the grid after new quotes are appended to
                                            // QUOTES.
                                            if (gridAdapter != null) {
                                                gridAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (LAST_PAGE > 0) {
                                            LAST_PAGE--;
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // No page arrived, so it is stepped back for a later retry,
                                    // as for a discarded response.
                                    if (error != null && error.getMessage() != null) {
                                        Log.e("QuoteListActivity", error.getMessage());
                                    }

                                    if (LAST_PAGE > 0) {
                                        LAST_PAGE--;
                                    }

                                    try {
                                        gridView.onLoadMoreComplete();

                                        if (mPtrFrame != null) {
                                            mPtrFrame.refreshComplete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );

                    // The tag lets onDestroy cancel every request still pending for this screen.
                    customRequest.setTag(TAG);

                    mySingleton.addToRequestQueue(customRequest);
                } else {
                    try {
                        gridView.onLoadMoreComplete();

                        if (mPtrFrame != null) {
                            mPtrFrame.refreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    gridView.onLoadMoreComplete();

                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a real category the grid shows favourites, which are reloaded and then
            // redrawn.
            Util.loadFavourites(getApplicationContext());

            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPtrFrame != null) {
            mPtrFrame.setPtrHandler(null);
            mPtrFrame = null;
        }

        MySingleton mySingleton = MySingleton.getInstance(getApplicationContext());

        // Cancels queued and in-flight requests carrying this tag, so their listeners are not run
        // for a destroyed screen.
        mySingleton.getRequestQueue().cancelAll(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");

        // LAST_PAGE and LIMIT are saved with the list, so the next load after recreation continues
        // after the restored pages.
        outState.putInt(ARG_LAST_PAGE, LAST_PAGE);
        outState.putInt(ARG_LIMIT, LIMIT);

        // A copy, since onCreate clears QUOTES before the saved state is restored.
        if (QUOTES != null) {
            outState.putSerializable(ARG_QUOTES, new ArrayList<>(QUOTES));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");

        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, which has already reset these fields, so the saved values replace
        // those defaults.
        LAST_PAGE = savedInstanceState.getInt(ARG_LAST_PAGE);
        LIMIT = savedInstanceState.getInt(ARG_LIMIT);

        if (savedInstanceState.containsKey(ARG_QUOTES)) {
            // Replaces the static list with the copy from the saved state.
            QUOTES = (ArrayList<Quote>) savedInstanceState.getSerializable(ARG_QUOTES);
        }

        try {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Picture loads wait while the grid flings and go on once it stops.
        if (scrollState == SCROLL_STATE_FLING) {
            gridAdapter.pauseImageRequests();
        } else if (scrollState == SCROLL_STATE_IDLE) {
            gridAdapter.resumeImageRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    /**
     * Picks 15 quotes per page on screens taller than 640dp and 8 otherwise. For example, 1920 px
     * at density 2.625 is about 731dp and gives 15. 1280 px at density 2.0 is exactly 640dp, which
     * is not greater than 640, so it gives 8.
     */
    private int getLimit() {
        int limit = 8;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;

        Log.i(TAG, "dpHeight = " + dpHeight);

        if (dpHeight > 640) {
            limit = 15;
        }

        return limit;
    }
}
