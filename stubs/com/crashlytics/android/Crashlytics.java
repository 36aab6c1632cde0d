// Stand-in for the Crashlytics kit handed to Fabric.with: the crash-reporting service is outside.
package com.crashlytics.android;

/**
 * Empty here, unlike the real kit, which offers static logging methods.
 */
public class Crashlytics {
}
