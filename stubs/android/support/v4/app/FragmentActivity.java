// Stands in for the pre-androidx support FragmentActivity that facebook-login 4.42's LoginClient names
// as its host's type (loaded when LoginManager starts a sign-in); a Jetifier build would name androidx's.
// Only the type is used on the way to the sign-in screen.
package android.support.v4.app;

import android.app.Activity;

/**
 * No members, unlike the support FragmentActivity, which hosts fragments.
 */
public class FragmentActivity extends Activity {
}
