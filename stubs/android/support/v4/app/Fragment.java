// Stands in for the pre-androidx support Fragment, which facebook-login 4.42's LoginManager names in
// an overload; javac must resolve that type to choose the Activity overload the app calls. Nothing
// uses it.
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment.
 */
public class Fragment {
}
