/*
 * Shows the quote categories on the launch screen and opens a category's quotes when one is
 * tapped. onCreate fetches the categories through the shared request queue and parses the
 * "categories" JSON array with Gson. It installs the adapter only after that, so the loading image
 * stands in as the empty view until a non-empty response arrives. It also bumps a stored launch
 * count, loads favourites, prepares an interstitial ad and schedules a daily event at 10:00. The
 * interstitial is loaded on one resume and shown on a later one. Pressing back may raise a rate
 * dialog, and each of its buttons closes the activity.
 */
package com.calridex.quotes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridex.quotes.adapters.CategoryAdapter;
import com.calridex.quotes.models.Category;
import com.calridex.quotes.util.Constants;
import com.calridex.quotes.util.CustomRequest;
import com.calridex.quotes.util.MySingleton;
import com.calridex.quotes.util.PreferenceUtil;
import com.calridex.quotes.util.Util;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Filled only from a successful, non-empty category response; until then it stays null.
     */
    private ArrayList<Category> categories;
    private ImageView imgLoading;
    private ListView lstCategories;

    /**
     * Stays null until categories arrive, and the click listener checks it for that reason.
     */
    private CategoryAdapter adapter;
    /**
     * Holds the count as it was read at startup, before the increment, and onBackPressed compares
     * it against 3.
     */
    private int launchCount;
    private InterstitialAd interstitial;

    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog, so all three must use this
     * same value.
     */
    private final int DIALOG_RATE_APP = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_main;
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        lstCategories = (ListView) findViewById(R.id.lstCategories);

        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        // While the list has no adapter or no rows, the loading image is shown in its place.
        lstCategories.setEmptyView(imgLoading);

        MySingleton mySingleton = MySingleton.getInstance(getApplicationContext());

        // No parameters are sent in the map; the action and app id travel in the query string
        // instead.
        HashMap<String, String> map = new HashMap<>();

        CustomRequest customRequest = new CustomRequest(
                mySingleton.getURL()+"?action=getCategories&appId=" + Constants.APP_ID,
                map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();

                            JSONArray jsonArray = response.getJSONArray("categories");

                            // Arrays.asList returns a fixed-size view over the parsed array, so it
                            // is copied into a growable ArrayList below.
                            List<Category> list = Arrays.asList(gson.fromJson(jsonArray.toString(), Category[].class));

                            // An empty array installs no adapter, so the loading image stays
                            // visible and taps on the list do nothing.
                            if (list.size() > 0) {
                                categories = new ArrayList<>(list);

                                adapter = new CategoryAdapter(
                                        MainActivity.this,
                                        categories
                                );

                                lstCategories.setAdapter(adapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors without a message are dropped silently, with no toast and no log
                        // line.
                        if (error != null && error.getMessage() != null) {
                            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.e("MainActivity", error.getMessage());
                        }
                    }
                }
        );

        mySingleton.addToRequestQueue(customRequest);

        lstCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards taps made before the response has created the adapter.
                if (adapter != null) {
                    Intent intent = new Intent(
                            MainActivity.this,
                            QuoteListActivity.class
                    );

                    // putExtra accepts the Category only as a Serializable or Parcelable value, so
                    // the model has to stay one of those.
                    intent.putExtra(
                            "category",
                            adapter.getItem(position)
                    );

                    startActivity(intent);
                }
            }
        });

        launchCount = PreferenceUtil.getLaunchCount(getApplicationContext());

        // The count stops growing once it reaches 4. Reads of 0, 1, 2 and 3 store 1, 2, 3 and 4; a
        // read of 4 is left as it is.
        if (launchCount <= 3) {
            PreferenceUtil.setLaunchCount(launchCount+1, getApplicationContext());
        }

        try {
            // A failure here is only printed, so startup goes on without favourites.
            Util.loadFavourites(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ad is only configured here; the load request is made in onResume.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.ad_id_inter));
        interstitial.setAdListener(new MyAdListner());

        // Today's date at 10:00, with seconds and milliseconds left at the current time.
        Calendar dailyCalendar = Calendar.getInstance();
        dailyCalendar.set(Calendar.HOUR_OF_DAY, 10);
        dailyCalendar.set(Calendar.MINUTE, 0);

        Util.scheduleDailyIfNeeded(dailyCalendar, getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume starts a load. Any later resume that finds the ad ready shows it, for
        // example when returning from a quote list.
        if (interstitial != null) {
            if (!interstitial.isLoaded()) {
                // Begin loading your interstitial.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            } else if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * The dialog is built on its first showDialog call. removeDialog discards it, so the next
     * showDialog builds it again.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_RATE_APP:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage("We hope you like "+getResources().getString(R.string.app_name)+" application. Please spare a minute to rate us.")
                        .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(DIALOG_RATE_APP);

                                // Opens the store listing through a market: URI and then closes
                                // this screen.
                                Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=com.calridex.picturequotes"));
                                startActivity(updateIntent);

                                finish();
                            }
                        })
                        .setNegativeButton("Never Ask Again",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DIALOG_RATE_APP);

                                // Stores the opt-out, so getShowRate makes later back presses skip
                                // the dialog.
                                PreferenceUtil.setShowRate(false, getApplicationContext());

                                finish();
                            }
                        })
                        .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(DIALOG_RATE_APP);

                                finish();
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The dialog replaces the normal back action only on the fourth launch or later, when a
        // network is available, and when the user has not opted out. Otherwise back behaves as
        // usual.
        if (
            launchCount >= 3
                && Util.isNetworkAvailable(getApplicationContext())
                && PreferenceUtil.getShowRate(getApplicationContext())
        ) {
            showDialog(DIALOG_RATE_APP);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Overrides onAdClosed only to call super, so it acts as a plain AdListener.
     */
    private class MyAdListner extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    }
}
