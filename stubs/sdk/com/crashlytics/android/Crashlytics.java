/*
 * Stand-in for the Crashlytics kit, which is not served here: a kit that Fabric.with starts.
 */
package com.crashlytics.android;

public class Crashlytics {
}
