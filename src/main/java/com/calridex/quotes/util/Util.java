/*
 * Groups the app's helper routines: paging arithmetic, saving and downloading images into the
 * public Pictures folder, keeping the favourites list in a JSON file in private storage, and
 * arming and showing the daily reminder. The favourites helpers work on the static
 * FavoritesListActivity.FAVOURITES list: saveFavorites toggles a quote and rewrites the whole
 * file, loadFavourites replaces the list from the file, and deleteFavorites blanks the file
 * without touching the list. scheduleDailyIfNeeded and NotificationReceiver form a loop in which
 * each alarm fires the receiver, which arms the next one.
 */
package com.calridex.quotes.util;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridex.quotes.FavoritesListActivity;
import com.calridex.quotes.MainActivity;
import com.calridex.quotes.R;
import com.calridex.quotes.models.Quote;
import com.calridex.quotes.receivers.NotificationReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {


    /**
     * Used both as the notification id, so each new reminder replaces the previous one, and as the
     * request code of the alarm's PendingIntent.
     */
    public static final int NOTIFICATION_ID = 8548;
    public static final String INTENT_DAILY_NOTIFICATION = Constants.APPLICATION_ID + ".INTENT_DAILY_NOTIFICATION";
    public static final String INTENT_DELETE_FAVORITES = Constants.APPLICATION_ID + ".INTENT_DELETE_FAVORITES";

    /**
     * Works out which page to request next, where dataRetrieved is the item count of the pages
     * before lastPage. With lastPage 3 and limit 10 it is 20, so total 25 gives 4, total 15 keeps
     * 3 and total 0 restarts at 1; a total equal to 20 also advances.
     */
    public static int getPageNumber(int lastPage, int limit, int total) {
        int newPage;
        int dataRetrieved = (lastPage - 1) * limit;
        if (total == 0) {
            newPage = 1;
        } else {
            if (total >= dataRetrieved) {
                newPage = lastPage + 1;
            } else {
                newPage = lastPage;
            }
        }
        return newPage;
    }

    public static String saveImageToGallery(Context context, Bitmap bitmap, String imageName) {

        String imagePath = null;
        // The image goes straight into the public Pictures folder, not the app subfolder, and
        // replaces any file already there with the same name.
        String root = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        File myDir = new File(root, imageName);
        if (myDir.exists()) {
            myDir.delete();
        }

        try (FileOutputStream out = new FileOutputStream(myDir)) {
            // Saved as JPEG at quality 90; on any failure the path stays null, and that null is
            // what callers receive.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            imagePath = myDir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    public static void downloadFile(String url, Context context) {
        if (url != null) {
            try {
                // The name is the text after the last separator, so a URL ending in /img/a.jpg
                // saves as a.jpg; a URL with no separator keeps its whole text.
                String fileName = url.substring(url.lastIndexOf(File.separator) + 1);
                File direct = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + Constants.APP_DIR);
                // Creates Pictures plus the app folder so the download manager has its destination
                // directory.
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // Allows Wi-Fi or mobile data but not roaming, and keeps a notification visible
                // while downloading and after completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle(context.getString(R.string.app_name))
                        .setDescription("Downloading image " + fileName + ".")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, Constants.APP_DIR + File.separator + fileName);
                mgr.enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean saveFavorites(Quote quote, Context context) {
        boolean saved = false;
        if (FavoritesListActivity.FAVOURITES == null) {
            FavoritesListActivity.FAVOURITES = new ArrayList<Quote>();
        }

        // Toggles membership, matched by Quote.equals: an absent quote is added and a present one
        // removed, so calling twice restores the list.
        if (!FavoritesListActivity.FAVOURITES.contains(quote)) {
            FavoritesListActivity.FAVOURITES.add(quote);
        } else {
            FavoritesListActivity.FAVOURITES.remove(quote);
        }


        Gson gson = new Gson();
        FileOutputStream outputStream = null;
        try {
            // The whole list is serialized and overwrites the file each time; the in-memory toggle
            // above stays even when this write fails and false is returned.
            String quotesArray = gson.toJson(FavoritesListActivity.FAVOURITES);
            outputStream = context.openFileOutput(Constants.FILE_NAME, Context.MODE_PRIVATE);
            outputStream.write(quotesArray.getBytes());
            outputStream.close();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    public static boolean deleteFavorites(Context context) {
        boolean saved = false;
        FileOutputStream outputStream = null;
        try {
            // Writes an empty file rather than deleting it; the in-memory list is left for the
            // caller to clear.
            String quotesArray = "";
            outputStream = context.openFileOutput(Constants.FILE_NAME, Context.MODE_PRIVATE);
            outputStream.write(quotesArray.getBytes());
            outputStream.close();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    public static boolean loadFavourites(Context context) {
        boolean done = false;

        FileInputStream fileInputStream = null;

        try {
            // A missing file makes this throw, so the method returns false and leaves FAVOURITES
            // as it was.
            fileInputStream = context.openFileInput(Constants.FILE_NAME);
            InputStreamReader isr = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            List<Quote> favouritesArray = Arrays.asList(gson.fromJson(sb.toString(), Quote[].class));
            // An empty JSON array leaves the current list in place instead of replacing it with an
            // empty one.
            if (favouritesArray.size() > 0) {
                FavoritesListActivity.FAVOURITES = new ArrayList<Quote>(favouritesArray);
            }
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return done;
    }

    /**
     * Returns the version name of the package that holds cls, or null when the context is null or
     * the package is unknown.
     */
    public static String getVersionName(Class cls, Context context) {
        String ret = null;
        if (context != null) {
            try {
                ComponentName comp = new ComponentName(context, cls);
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
                ret = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return ret;
            }
        }
        return ret;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean hasInternet = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as available, whether or not it actually reaches the internet.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            hasInternet = true;
        }
        return hasInternet;
    }

    public static void scheduleDailyIfNeeded(Calendar calendar, Context context) {
        // Must match the pattern used when the time is saved below, or the stored value will fail
        // to parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
        Calendar scheduledCalendar = null;
        if (!PreferenceUtil.getDailyScheduleTime(context).equals("")) {
            Date date = null;
            try {
                // A parse failure leaves scheduledCalendar null, which the check below treats as
                // nothing scheduled, so a new alarm is armed.
                date = dateFormat.parse(PreferenceUtil.getDailyScheduleTime(context));
                scheduledCalendar = Calendar.getInstance();
                scheduledCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Calendar now = Calendar.getInstance();
        // Schedule only when nothing is pending or the saved time has already passed
        if (scheduledCalendar == null || now.getTimeInMillis() > scheduledCalendar.getTimeInMillis()) {
            // The time is saved before the alarm is armed, with minute precision, so later calls
            // made before that time passes do nothing.
            PreferenceUtil.saveDailyScheduleTime(dateFormat.format(calendar.getTime()), context);

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(Util.INTENT_DAILY_NOTIFICATION);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The receiver, action and request code are the same every time, so the system reuses
            // one PendingIntent and set replaces the earlier alarm instead of adding another. The
            // alarm fires once, even while the device is asleep.
            PendingIntent sender = PendingIntent.getBroadcast(context, Util.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
    }

    public static void triggerNotification(String message, Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Keeps the low 28 bits of the clock, giving a non-negative int request code that differs
        // between calls.
        int iUniqueId = (int) (System.currentTimeMillis() & 0xfffffff);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, iUniqueId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification opens MainActivity and removes the notification.
        NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
