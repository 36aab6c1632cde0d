/*
 * Static helpers with no state of their own beyond a log tag: input checks, keyboard control,
 * dialogs and coloured snackbars, share/video/settings/file-picker intents, file and URI handling,
 * time formatting, a paging threshold for lists, and a chat push sender. Each call stands alone
 * and can be made in any order. Several helpers cast their Context to Activity and fail with
 * ClassCastException on any other context. The push sender reads the signed-in chat user from
 * Preference and posts a JSON payload asynchronously, reporting the outcome only to the log.
 */
package com.braredex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.braredex.BraredexApp;
import com.braredex.R;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBEventType;
import com.quickblox.messages.model.QBNotificationType;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {
    private final static String TAG = Utils.class.getCanonicalName();

    /**
     * Shows a non-cancelable alert whose only button closes it. The context must be an Activity
     * because of the cast below. The dialog is built either way but shown only while that Activity
     * is not finishing.
     */
    public static void displayDialog(Context context, String errorTitle, String errorMsg) {
        AlertDialog errorDialog = new AlertDialog.Builder(context).create();
        errorDialog.setTitle(errorTitle);
        errorDialog.setCancelable(false);
        errorDialog.setMessage(errorMsg);
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!((Activity) context).isFinishing()) {
            errorDialog.show();
        }
    }

    public static boolean isValidEmailId(String emailId) {
        // Null or empty input returns false before the platform email pattern is consulted, and
        // the pattern must match the whole string.
        return !TextUtils.isEmpty(emailId) && android.util.Patterns.EMAIL_ADDRESS.matcher(emailId).matches();
    }

    public static boolean isValidPassword(String password) {
        boolean validPassword = false;
        // Pattern.matches needs the whole string to match, so this accepts 8 to 20 characters of
        // any kind except line terminators. For example, "abc12345" passes and a 21-character
        // string fails.
        String regex = ".{8,20}$";
        if (!TextUtils.isEmpty(password) && Pattern.matches(regex, password)) {
            validPassword = true;
        }
        return validPassword;
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Any failure, such as a null view or a missing service, is caught and printed, so this never
     * throws to the caller.
     */
    public static void hideSoftKeyBoard(Context mContext, View inputText) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(Context mContext, View inputText) {
        // Unlike hideSoftKeyBoard, this has no try block, so a null view passes straight to the
        // manager.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Returns ANDROID_ID when available. On a null id, builds a numeric string from build
     * properties instead. On any exception, returns "0".
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = "0";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                // Each term is the length of one build field modulo 10, so every field adds
                // exactly one digit after the "35" prefix.
                deviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 digits
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "0";
        }
        return deviceId;
    }

    /**
     * Shows a long-duration snackbar styled as error or success by colour and a leading icon,
     * wrapping up to five lines. A null anchor view returns null and shows nothing. The message is
     * used as given, with no fallback.
     */
    public static Snackbar showSnackBar(Context context, View view, boolean isError, String message) {
        if (view == null)
            return null;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (isError) {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error), null, null, null);
        } else {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success), null, null, null);
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
        textView.setMaxLines(5);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackBar(Context context, View view, boolean isError, String message, String alternateMessage) {
        if (view == null)
            return null;
        // Falls back to alternateMessage when message is null or empty. This is the only
        // difference from the overload above.
        Snackbar snackbar = Snackbar.make(view, TextUtils.isEmpty(message) ? alternateMessage : message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (isError) {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error), null, null, null);
        } else {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success), null, null, null);
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
        textView.setMaxLines(5);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackBar(Context context, View view, boolean isError, String message, String alternateMessage, String btnText, View.OnClickListener listener) {
        if (view == null)
            return null;
        // Indefinite length keeps the bar on screen until the action button or code dismisses it.
        // The caller's listener handles the button.
        Snackbar snackbar = Snackbar.make(view, TextUtils.isEmpty(message) ? alternateMessage : message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (isError) {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error), null, null, null);
        } else {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success), null, null, null);
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
        textView.setMaxLines(5);
        snackbar.setAction(btnText, listener);
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackBar(Context context, View view, boolean isError, String message, String alternateMessage, String btnText) {
        if (view == null)
            return null;
        // Same styling and fallback as the overloads above, but the action button always opens the
        // system details page for the fixed package name in the listener.
        Snackbar snackbar = Snackbar.make(view, TextUtils.isEmpty(message) ? alternateMessage : message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (isError) {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error), null, null, null);
        } else {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success), null, null, null);
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
        textView.setMaxLines(5);
        snackbar.setAction(btnText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this app's system settings page
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.braredex", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        snackbar.show();
        return snackbar;
    }

    public static Snackbar showSnackBar(Context context, boolean isError, String message, String alternateMessage) {
        // Anchors the bar to the Activity's content root, so no view argument is needed, but the
        // context must be an Activity.
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), TextUtils.isEmpty(message) ? alternateMessage : message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (isError) {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarErrorText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_error), null, null, null);
        } else {
            sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessBg));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorSnackbarSuccessText));
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_snackbar_success), null, null, null);
        }
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_10dp));
        textView.setMaxLines(5);
        snackbar.show();
        return snackbar;
    }

    public static DisplayMetrics getDeviceMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the window's default display, so the values reflect that display
        // rather than the app's resources.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void shareItem(Activity activity, String text, String title) {
        // Does nothing when text is empty or activity is null. Otherwise it shows a chooser titled
        // with title, so the user always picks the target app.
        if (!TextUtils.isEmpty(text) && activity != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(sendIntent, title));
        }
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the display density, so 160 dpi leaves dp unchanged and 10 dp at 320 dpi gives
        // 20 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Returns "" for schemes other than content and file, and when the content query yields no
     * row. The try-with-resources block closes the cursor on every path.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = "";
        if (uri.toString().startsWith("content://")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // DISPLAY_NAME is the user-visible name the provider reports, which can differ
                    // from any path segment.
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        } else if (uri.toString().startsWith("file://")) {
            // For file URIs, the name is taken as the last segment of the decoded path.
            File myFile = new File(uri.getPath());
            result = myFile.getName();
        }
        return result;
    }

    public static ProgressDialog showProgessDialog(Activity activity, String message) {
        // An indeterminate, non-cancelable dialog cannot be closed by back or outside taps, so the
        // caller must keep the returned instance and pass it to dismissDialog.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissDialog(Dialog mProgressDialog) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    // Re-enables cancelling first, undoing the non-cancelable setting from
                    // showProgessDialog before the dismiss.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The exception is logged at info level and swallowed, so dismissing a dialog
                    // whose window is gone does not crash the caller.
                    Log.i(TAG, "Error when attempting to dismiss dialog, it is an android problem.", e);
                }
            }
        }
    }

    public static boolean isAndroidOreoOrGreater() {
        // True on API level 26 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean needImageCompression(String imagePath) {
        // An empty path counts as needing compression.
        if (TextUtils.isEmpty(imagePath))
            return true;
        File file = new File(imagePath);
        // Integer division truncates to whole kilobytes, so 2047 bytes counts as 1 KB. A missing
        // file has length 0.
        long fileSize = file.length() / 1024;
        return (fileSize >= Constants.MAX_ALLOWED_IMAGE_SIZE_IN_KB);
    }

    public static boolean needLoadMore(LinearLayoutManager linearLayoutManager) {
        // Compares the last visible position with the adapter's item count to decide when the next
        // page should load.
        int totalItemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        return needLoadMore(lastVisibleItem, totalItemCount);
    }

    private static boolean needLoadMore(int lastVisibleItem, int totalItemCount) {
        // The threshold is 80% of the count, truncated. With 10 items it is 8, so positions 8 and
        // 9 trigger a load. With 0 items the threshold is 0, but the second check rejects the -1
        // that the manager reports when nothing is visible.
        return (lastVisibleItem >= (int) (totalItemCount * 0.8) && lastVisibleItem >= 0);
    }

    public static void openVideoPlayerApp(Context context, String mediaUrl) {
        Uri uri = Uri.parse(mediaUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // setDataAndType keeps the URI while fixing the type, because setType alone would clear
        // the data. If no installed app handles the intent, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        intent.setDataAndType(uri, "video/mp4");
        context.startActivity(intent);
    }

    public static Intent getFileChooserIntent(String mimeType) {
        Intent intent = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) :
                new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream. The
            // local-only extra asks pickers to skip items that would need a download.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        return intent;
    }

    public static Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, file URIs cannot be shared with other apps, so a content URI is
            // issued. The authority, package name plus ".fileprovider", must match a FileProvider
            // declared in the manifest.
            return FileProvider.getUriForFile(BraredexApp.getInstance(),(BraredexApp.getInstance().getPackageName() + ".fileprovider"),file );
        } else {
            return  Uri.fromFile(file);
        }
    }

    public static File createFile() {
        // The folder sits at the root of external storage and is named after the app_name string
        // resource.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), BraredexApp.getInstance().getString(R.string.app_name));
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            mediaStorageDir.mkdir();
        }
        long timeStamp = System.currentTimeMillis();
        // Only builds the File object and creates nothing on disk. The millisecond timestamp keeps
        // names distinct unless two calls land in the same millisecond.
        return new File(mediaStorageDir.toString(), "tmp_" + timeStamp + ".png");
    }

    public static String getMimeType(String url) {
        String type = null;
        // Returns null when the extension has no registered MIME mapping.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String formatSeconds(int totalSeconds) {
        // Splits into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5, which is
        // "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        return getTwoDecimalsValue(totalSeconds / 3600) + ":" + getTwoDecimalsValue((totalSeconds % 3600) / 60) + ":" + getTwoDecimalsValue(totalSeconds % 60);
    }

    private static String getTwoDecimalsValue(int value) {
        // Only 0 to 9 get a leading zero, so a negative part such as -5 comes back as "-5".
        if (value >= 0 && value <= 9) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    public static boolean isBigFile(File file) {
        long fileSize = file.length();
        // Whole-megabyte truncation means a file must reach 33 MiB (34603008 bytes) to count as
        // big. A missing file has length 0 and is never big.
        long fileSizeInMB = fileSize / 1024 / 1024;
        return fileSizeInMB > 32;
    }

    public static void sendPushNotification(String message, List<Integer> userIdList, String dialogId, String type) {
        // Prefixes the message with the sender's full name, or with the login when the full name
        // is empty. For example, "Ann" plus "sent a photo" gives "Ann sent a photo".
        String text = "";
        if (!TextUtils.isEmpty(Preference.getInstance().getQbUser().getFullName())) {
            text = Preference.getInstance().getQbUser().getFullName() + " " + message;
        } else {
            text = Preference.getInstance().getQbUser().getLogin() + " " + message;
        }
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
        userIds.addAll(userIdList);
        // Drops the sender's own id so the sender is not notified.
        userIds.remove(Preference.getInstance().getQbUser().getId());
        QBEvent qbEvent = new QBEvent();
        qbEvent.setUserIds(userIds);
        // A one-shot push event targets the listed users once, and is not a recurring schedule.
        qbEvent.setType(QBEventType.ONE_SHOT);
        qbEvent.setEnvironment(QBEnvironment.DEVELOPMENT);
        qbEvent.setNotificationType(QBNotificationType.PUSH);
        JSONObject json = new JSONObject();
        try {
            // Every value is built by string concatenation, so a null dialogId or type is sent as
            // the text "null". If a put throws, the exception is printed and the payload keeps
            // only the fields added so far.
            json.put("message", "" + text);
            json.put("user_id", "" + Preference.getInstance().getQbUser().getId());
            json.put("thread_id", "1");
            json.put("notification_type", "chat");
            json.put("dialog_id", "" + dialogId);
            json.put("type", "" + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        qbEvent.setMessage(json.toString());
        // The request runs asynchronously and nothing is returned to the caller. Success and
        // failure are only written to the log under a fixed tag.
        QBPushNotifications.createEvent(qbEvent).performAsync(new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle args) {
                Log.e("ChatFragment", "send notification successfully");
            }

            @Override
            public void onError(QBResponseException errors) {
                errors.printStackTrace();
                Log.e("ChatFragment", "send notification failed");
            }
        });
    }
}
