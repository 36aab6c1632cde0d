package com.braredex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braredex.dialog.NoServiceDialog;

/**
 * Connectivity checks. isOnline can tell the user through NoServiceDialog; isNetworkAvailable is
 * silent, so it is safe with an application context.
 */
public class NetworkUtils {

    private static final String TAG_NO_SERVICE_DIALOG = "NoServiceDialog";

    /**
     * @param showDialog shows NoServiceDialog when offline and the context is a FragmentActivity
     * @param cancelable whether back dismisses that dialog
     */
    public static boolean isOnline(Context context, boolean showDialog, boolean cancelable) {
        boolean isOnline = isNetworkAvailable(context);
        if (!isOnline && showDialog && context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            // One dialog at a time, and none once the activity has saved its state.
            if (!fragmentManager.isStateSaved() && fragmentManager.findFragmentByTag(TAG_NO_SERVICE_DIALOG) == null) {
                NoServiceDialog noServiceDialog = new NoServiceDialog();
                noServiceDialog.setCancelable(cancelable);
                noServiceDialog.show(fragmentManager, TAG_NO_SERVICE_DIALOG);
            }
        }
        return isOnline;
    }

    /**
     * A null context counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
