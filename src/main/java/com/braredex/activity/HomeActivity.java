/*
 * Main screen after login, made of a side drawer and one fragment container. The container's
 * content depends on two preference flags: whether the profile is complete and the user type. A
 * "user" gets the home, profile and connections screens, other types get the attorney dashboard
 * and profile, and an incomplete profile gets the matching completion form instead.
 * Push-notification extras, read at creation and in onNewIntent, open either a chat (after
 * ChatHelper fetches its dialog) or the notification list. Drawer taps swap the container with
 * replaceFragment. With an empty back stack, Back needs a second press within two seconds to
 * leave.
 */
package com.braredex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.braredex.R;
import com.braredex.chat.managers.DialogsManager;
import com.braredex.chat.ui.activity.ChatActivity;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.fcm.FirebasePushMessagingService;
import com.braredex.fragment.AttorneyDashboardFragment;
import com.braredex.fragment.AttorneyProfileFragment;
import com.braredex.fragment.CompleteProfileAttorneyFragment;
import com.braredex.fragment.CompleteProfileOneFragment;
import com.braredex.fragment.ConnectionsFragment;
import com.braredex.fragment.HomeFragment;
import com.braredex.fragment.NotificationListFragment;
import com.braredex.fragment.OneToOneChatFragment;
import com.braredex.fragment.ProfileDetailFragment;
import com.braredex.fragment.UserProfileFragment;
import com.braredex.fragment.UserSettingsFragment;
import com.braredex.util.Constants;
import com.braredex.util.Preference;
import com.braredex.util.imageloader.ImageLoader;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.services.SubscribeService;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity implements DrawerLayout.DrawerListener {

    private DrawerLayout dlSideMenu;
    private ImageView ivProfile;
    private TextView tvName, tvEmail;
    /**
     * This class keeps its own click timestamp, separate from the private one in BaseActivity. The
     * early return in super.onClick only leaves that method and cannot stop this one.
     * lastBackPressed holds the wall-clock millis of the last Back press that only showed the exit
     * toast.
     */
    private long lastClickedTime = 0, lastBackPressed;
    private DialogsManager dialogsManager;
    /** The dialog that openChatScreen shows while the chat loads, dismissed with the activity. */
    private ProgressDialog chatProgressDialog;

    @Override
    protected int defineLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void initializeComponents() {
        // Refreshes the push token and subscribes this device before the UI is built. A failing
        // subscription is only printed, so the screen still opens.
        FirebasePushMessagingService.updateFCMToken();
        try {
            SubscribeService.subscribeToPushes(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dlSideMenu = findViewById(R.id.activity_home_dlSideMenu);

        ivProfile = findViewById(R.id.layout_drawer_ivProfile);
        tvName = findViewById(R.id.layout_drawer_tvName);
        tvEmail = findViewById(R.id.layout_drawer_tvEmail);

        ivProfile.setOnClickListener(this);
        tvName.setOnClickListener(this);

        findViewById(R.id.layout_drawer_tvHome).setOnClickListener(this);
        findViewById(R.id.layout_drawer_tvConnections).setOnClickListener(this);
        findViewById(R.id.layout_drawer_tvChats).setOnClickListener(this);
        findViewById(R.id.layout_drawer_tvNotifications).setOnClickListener(this);
        findViewById(R.id.layout_drawer_tvSettings).setOnClickListener(this);

        dlSideMenu.addDrawerListener(this);
        // Locked closed so that a swipe cannot open the drawer. openDrawer opens it, and the
        // drawer listener unlocks it while it is open.
        dlSideMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ImageLoader.loadRoundedImage(this,ivProfile,Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
        tvName.setText(Preference.getInstance().getUserFullName());

        if (Preference.getInstance().isProfileComplete()) {
            // Any type other than "user" takes the attorney branch: the PayPal email is shown and
            // the connections entry is hidden.
            if (Preference.getInstance().getUserType().equals("user")) {
                replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), new HomeFragment(), false);
            } else {
                tvEmail.setVisibility(View.VISIBLE);
                tvEmail.setText(Preference.getInstance().getPayPalEmailAddress());
                findViewById(R.id.layout_drawer_tvConnections).setVisibility(View.GONE);
                replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), new AttorneyDashboardFragment(), false);
            }
            // Push extras are honoured only for a complete profile. Chat extras are checked first,
            // and the notification key is used only when they are absent. Example: extras with
            // BUNDLE_CHAT_TYPE and an empty "dialog" open nothing, even if BUNDLE_KEY_NOTIFICATION
            // is also set.
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.getBoolean("BUNDLE_IS_FROM_PUSH_NOTIFICATION")) {
                    if (bundle.containsKey("BUNDLE_CHAT_TYPE") && bundle.containsKey("dialog")) {
                        if (!TextUtils.isEmpty(bundle.getString("dialog"))) {
                            openChatScreen(bundle.getString("dialog"));
                        }
                    } else if (bundle.containsKey("BUNDLE_KEY_NOTIFICATION")) {
                        openNotificationScreen();
                    }
                }
            }
        } else {
            if (Preference.getInstance().getUserType().equals("user")) {
                replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), new CompleteProfileOneFragment(), false);
            } else {
                replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), new CompleteProfileAttorneyFragment(), false);
            }
        }


        // Non-user accounts of type "free" lose the chats entry. For users, the account type is
        // not checked.
        if (!Preference.getInstance().getUserType().equals("user")) {
            if (Preference.getInstance().getAccountType().equals("free"))
                findViewById(R.id.layout_drawer_tvChats).setVisibility(View.GONE);
        }


    }

    /**
     * Applies the same push routing as initializeComponents to an intent delivered to the running
     * activity. The container is left as it is unless one of the two screens is opened.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Preference.getInstance().isProfileComplete() && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getBoolean("BUNDLE_IS_FROM_PUSH_NOTIFICATION")) {
                if (bundle.containsKey("BUNDLE_CHAT_TYPE") && bundle.containsKey("dialog")) {
                    if (!TextUtils.isEmpty(bundle.getString("dialog"))) {
                        openChatScreen(bundle.getString("dialog"));
                    }
                } else if (bundle.containsKey("BUNDLE_KEY_NOTIFICATION")) {
                    openNotificationScreen();
                }
            }
        }
    }

    private void openNotificationScreen() {
        replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), new NotificationListFragment(), false);
    }

    /**
     * Shows a non-cancelable progress dialog and fetches the chat dialog by id. On success it
     * starts ChatActivity with the QBChatDialog serialized under "dialog". Both callbacks dismiss
     * the progress dialog, and on error nothing else happens.
     */
    private void openChatScreen(String dialogId) {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.StyleProgressDialog);
        chatProgressDialog = progressDialog;
        // The dialog is not shown on a finishing activity. The object still exists and is
        // dismissed later by the callbacks or by onDestroy.
        if (!isFinishing()) {
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.layout_progress_indicator);
        }

        ChatHelper.getInstance().getDialogById(dialogId, new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle args) {
                Intent intent = new Intent(HomeActivity.this, ChatActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Bundle bundle = new Bundle();
                bundle.putSerializable("dialog", dialog);
                intent.putExtras(bundle);

                startActivity(intent);

                progressDialog.dismiss();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(ProfileDetailFragment.class.getSimpleName(), "Dialog Error");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * On a rotation the activity's windows close right after onDestroy, so a chat still loading must
     * not leave its dialog to be dismissed by the late callback.
     */
    @Override
    protected void onDestroy() {
        if (chatProgressDialog != null) {
            chatProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDrawerSlide(@NonNull View view, float slideOffset) {

    }

    /**
     * Unlocked while open so the user can swipe the drawer shut. onDrawerClosed locks it again.
     */
    @Override
    public void onDrawerOpened(@NonNull View view) {
        dlSideMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerClosed(@NonNull View view) {
        dlSideMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Works despite the closed lock, since that lock blocks only the user's gestures and not
     * opening from code.
     */
    public void openDrawer() {
        dlSideMenu.openDrawer(Gravity.START);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A tap within Constants.MAX_CLICK_INTERVAL millis of the last accepted one is dropped.
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL)
            return;

        lastClickedTime = SystemClock.elapsedRealtime();

        // Each case acts only when the container already holds a fragment. When the target type is
        // already shown, the swap is skipped but the drawer still closes.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_home_flContainer);

        switch (view.getId()) {

            // The photo and the name both open the profile screen that matches the user type.
            case R.id.layout_drawer_ivProfile:
                if (currentFragment != null) {
                    if (Preference.getInstance().getUserType().equals("user")) {
                        if (!(currentFragment instanceof UserProfileFragment)) {
                            UserProfileFragment userProfileFragment = new UserProfileFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), userProfileFragment, false);
                        }
                    } else {
                        if (!(currentFragment instanceof AttorneyProfileFragment)) {
                            AttorneyProfileFragment attorneyProfileFragment = new AttorneyProfileFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), attorneyProfileFragment, false);
                        }
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            case R.id.layout_drawer_tvHome:
                if (currentFragment != null) {
                    if (Preference.getInstance().getUserType().equals("user")) {
                        if (!(currentFragment instanceof HomeFragment)) {
                            HomeFragment homeFragment = new HomeFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), homeFragment, false);
                        }
                    } else {
                        if (!(currentFragment instanceof AttorneyDashboardFragment)) {
                            AttorneyDashboardFragment attorneyDashboardFragment = new AttorneyDashboardFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), attorneyDashboardFragment, false);
                        }
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            case R.id.layout_drawer_tvName:
                if (currentFragment != null) {
                    if (Preference.getInstance().getUserType().equals("user")) {
                        if (!(currentFragment instanceof UserProfileFragment)) {
                            UserProfileFragment userProfileFragment = new UserProfileFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), userProfileFragment, false);
                        }
                    } else {
                        if (!(currentFragment instanceof AttorneyProfileFragment)) {
                            AttorneyProfileFragment attorneyProfileFragment = new AttorneyProfileFragment();
                            replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), attorneyProfileFragment, false);
                        }
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            // The user type is not checked here, because the connections entry is hidden for
            // non-users.
            case R.id.layout_drawer_tvConnections:
                if (currentFragment != null) {
                    if (!(currentFragment instanceof ConnectionsFragment)) {
                        ConnectionsFragment connectionsFragment = new ConnectionsFragment();
                        replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), connectionsFragment, false);
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            case R.id.layout_drawer_tvChats:
                if (currentFragment != null) {
                    if (!(currentFragment instanceof OneToOneChatFragment)) {
                        OneToOneChatFragment oneToOneChatFragment = new OneToOneChatFragment();
                        replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), oneToOneChatFragment, false);
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            case R.id.layout_drawer_tvNotifications:
                if (currentFragment != null) {
                    if (!(currentFragment instanceof NotificationListFragment)) {
                        NotificationListFragment notificationListFragment = new NotificationListFragment();
                        replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), notificationListFragment, false);
                    }
                    dlSideMenu.closeDrawers();
                }
                break;

            case R.id.layout_drawer_tvSettings:
                if (currentFragment != null) {
                    if (!(currentFragment instanceof UserSettingsFragment)) {
                        UserSettingsFragment userSettingsFragment = new UserSettingsFragment();
                        replaceFragment(R.id.activity_home_flContainer, getSupportFragmentManager(), userSettingsFragment, false);
                    }
                    dlSideMenu.closeDrawers();
                }
                break;
        }
    }

    /**
     * Reloads the photo and name from the preferences, so it must be called after they change.
     */
    public void updateDrawer() {
        ImageLoader.loadRoundedImage(this,ivProfile,Preference.getInstance().getUserProfileUrl(), R.drawable.ic_user_placeholder);
        tvName.setText(Preference.getInstance().getUserFullName());
    }

    /**
     * Checks for "attorney" literally, while initializeComponents applies the same changes to
     * every type other than "user".
     */
    public void setDrawer() {
        if (Preference.getInstance().getUserType().equals("attorney")) {
            tvEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(Preference.getInstance().getPayPalEmailAddress());
            findViewById(R.id.layout_drawer_tvConnections).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null. Only this manager's
     * own fragments are searched, not nested ones.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    public DialogsManager getDialogsManager() {
        if (dialogsManager == null) {
            dialogsManager = new DialogsManager();
        }

        return dialogsManager;
    }

    /**
     * Before Back pops, a visible fragment that has a target passes its arguments to the target's
     * onActivityResult. They go as Intent extras, with RESULT_OK and the target request code. When
     * the fragment has no arguments, the Intent is null.
     */
    private void callOnActivityResultIfRequire() {
        Fragment fragment = getVisibleFragment();
        if (fragment != null && fragment.isAdded() && fragment.getTargetFragment() != null) {
            Intent data = null;
            if (fragment.getArguments() != null) {
                data = new Intent();
                data.putExtras(fragment.getArguments());
            }
            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored here while the notification list or the chat list fills the container.
        // In every other case, including an empty container, goBack decides.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_home_flContainer);
        if (currentFragment != null) {
            if (!(currentFragment instanceof NotificationListFragment) && !(currentFragment instanceof OneToOneChatFragment)) {
                goBack();
            }
        } else {
            goBack();
        }
    }

    private void goBack() {
        long now = System.currentTimeMillis();
        // Example with an empty back stack and lastBackPressed 0: the first press shows the toast
        // and stores now, say 10000. A press at 11500 gives 12000 > 11500 and exits, while one at
        // 12500 toasts again. Any back-stack entry makes every press pop at once.
        if (lastBackPressed + TimeUnit.SECONDS.toMillis(2) > now || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            callOnActivityResultIfRequire();
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.alert_press_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressed = now;
        }
    }
}
