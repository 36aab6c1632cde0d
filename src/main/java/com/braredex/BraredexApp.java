/*
 * Application object that starts the app's services once per process. It opens the local database,
 * registers activity tracking, loads the QuickBlox settings from a JSON asset into QBSettings,
 * reads a second sample config, and attaches log-only listeners for session and push-subscription
 * events. onCreate fixes the order: configs are read before credentials are applied, and the
 * listeners are registered before ChatHelper tries a login for a user the preferences mark as
 * logged in. The instance is kept in a static field, so other code can reach the database helper
 * and the configs through getInstance.
 */
package com.braredex;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.braredex.chat.database.DatabaseHelper;
import com.braredex.chat.models.QbConfigs;
import com.braredex.chat.models.SampleConfigs;
import com.braredex.chat.utils.ActivityLifecycle;
import com.braredex.chat.utils.chat.ChatHelper;
import com.braredex.chat.utils.configs.ConfigUtils;
import com.braredex.chat.utils.configs.CoreConfigUtils;
import com.braredex.util.Preference;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSessionParameters;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.ServiceZone;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.messages.services.QBPushManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class BraredexApp extends MultiDexApplication {

    public static final String TAG = BraredexApp.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onTerminate, so it is null outside that span.
     */
    public static BraredexApp braredexApp;

    private DatabaseHelper databaseHelper;

    /**
     * Static and filled by initSampleConfigs. It stays null when the sample file can't be read.
     */
    private static SampleConfigs sampleConfigs;

    /**
     * Null when CoreConfigUtils returns no configs for the file. In that case initCredentials does
     * nothing.
     */
    protected QbConfigs qbConfigs;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that any code run by the steps below can already reach the app through
        // getInstance.
        braredexApp = this;
        MultiDex.install(this);

        Fabric.with(this, new Crashlytics());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        databaseHelper = new DatabaseHelper(getApplicationContext());

        // Opened here, before any screen starts, so getDatabaseHelper hands out the helper only
        // after openDataBase has run.
        databaseHelper.openDataBase();

        ActivityLifecycle.init(this);

        initQBSessionManager();

        // initCredentials reads qbConfigs, so this call must come before it.
        initQbConfigs();
        initCredentials();
        initSampleConfigs();
        initPushManager();

        // Builds the ChatHelper singleton up front. The login below runs only when the preferences
        // record a logged-in user.
        ChatHelper.getInstance();
        if (Preference.getInstance().isLoggedIn()) {
            ChatHelper.getInstance().QBlogin(getApplicationContext());
        }
    }

    /**
     * Returns the instance stored by onCreate. It is null before that call and after onTerminate.
     */
    public static synchronized BraredexApp getInstance() {
        return braredexApp;
    }

    private void initQbConfigs() {
        Log.e(TAG, "QB CONFIG FILE NAME: " + getQbConfigFileName());
        qbConfigs = CoreConfigUtils.getCoreConfigsOrNull(getQbConfigFileName());
    }

    public void initCredentials() {
        // When the configs are missing, all SDK setup is skipped without any message.
        if (qbConfigs != null) {
            QBSettings.getInstance().init(getApplicationContext(), qbConfigs.getAppId(), qbConfigs.getAuthKey(), qbConfigs.getAuthSecret());
            QBSettings.getInstance().setAccountKey(qbConfigs.getAccountKey());
            // Custom endpoints, the production zone and the push settings are applied only when
            // both the API and chat domains are non-empty. If either is empty, only the app id,
            // the keys and the account key are set.
            if (!TextUtils.isEmpty(qbConfigs.getApiDomain()) && !TextUtils.isEmpty(qbConfigs.getChatDomain())) {
                QBSettings.getInstance().setEndpoints(qbConfigs.getApiDomain(), qbConfigs.getChatDomain(), ServiceZone.PRODUCTION);
                QBSettings.getInstance().setZone(ServiceZone.PRODUCTION);
                QBSettings.getInstance().setSubscribePushStrategy(SubscribePushStrategy.ALWAYS);
                QBSettings.getInstance().setEnablePushNotification(true);
            }
        }
    }

    public QbConfigs getQbConfigs() {
        return qbConfigs;
    }

    private void initSampleConfigs() {
        try {
            // On IOException the trace is printed and sampleConfigs keeps its previous value,
            // which is null on a first start.
            sampleConfigs = ConfigUtils.getSampleConfigs("sample_config.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SampleConfigs getSampleConfigs() {
        return sampleConfigs;
    }

    private void initQBSessionManager() {
        QBSessionManager.getInstance().addListener(new QBSessionManager.QBSessionListener() {
            @Override
            public void onSessionCreated(QBSession qbSession) {
                Log.d(TAG, "Session Created");
            }

            @Override
            public void onSessionUpdated(QBSessionParameters qbSessionParameters) {
                Log.d(TAG, "Session Updated");
            }

            @Override
            public void onSessionDeleted() {
                Log.d(TAG, "Session Deleted");
            }

            @Override
            public void onSessionRestored(QBSession qbSession) {
                Log.d(TAG, "Session Restored");
            }

            @Override
            public void onSessionExpired() {
                Log.d(TAG, "Session Expired");
            }

            @Override
            public void onProviderSessionExpired(String provider) {

            }
        });
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public void initPushManager() {
        QBPushManager.getInstance().addListener(new QBPushManager.QBSubscribeListener() {
            @Override
            public void onSubscriptionCreated() {
                Log.d(TAG, "SubscriptionCreated");
            }

            @Override
            public void onSubscriptionError(Exception e, int resultCode) {
                // A non-negative code is read as a Google Play Services status and turned into
                // text. Negative codes are not logged.
                if (resultCode >= 0) {
                    String error = GoogleApiAvailability.getInstance().getErrorString(resultCode);
                    Log.d(TAG, "SubscriptionError playServicesAbility: " + error);
                }
            }

            @Override
            public void onSubscriptionDeleted(boolean success) {
                Log.e(TAG, "onSubscriptionDeleted");
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Errors from logout or destroy are only printed, so termination goes on. The platform
        // calls onTerminate only in emulated processes, not on real devices.
        try {
            QBChatService.getInstance().logout();
            QBChatService.getInstance().destroy();

            if (getInstance() != null) {
                braredexApp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initQbConfigs takes the file name from here, so a subclass that overrides this method
     * changes which config file is loaded.
     */
    protected String getQbConfigFileName() {
        return "qb_config.json";
    }
}
