/*
 * Stand-in for Fabric, the crash reporting service's SDK, which is not served here. It only
 * records in the log that crash reporting started with the given kits; nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
