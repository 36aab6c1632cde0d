// Stand-in for the chat SDK's QBSettings, written from the app's calls: it keeps what it is given.
package com.quickblox.auth.session;

import android.content.Context;

import com.quickblox.core.ServiceZone;
import com.quickblox.core.SubscribePushStrategy;

public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();

    private volatile Context context;
    private volatile String appId;
    private volatile String authKey;
    private volatile String authSecret;
    private volatile String accountKey;
    private volatile String apiDomain;
    private volatile String chatDomain;
    private volatile ServiceZone zone;
    /**
     * The zone, push strategy and push flag are stored but never read here, so no push
     * subscription follows from them as it would in the SDK.
     */
    private volatile SubscribePushStrategy subscribePushStrategy;
    private volatile boolean enablePushNotification;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String authKey, String authSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.authKey = authKey;
        this.authSecret = authSecret;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setEndpoints(String apiDomain, String chatDomain, ServiceZone zone) {
        this.apiDomain = apiDomain;
        this.chatDomain = chatDomain;
        this.zone = zone;
    }

    public void setZone(ServiceZone zone) {
        this.zone = zone;
    }

    public void setSubscribePushStrategy(SubscribePushStrategy subscribePushStrategy) {
        this.subscribePushStrategy = subscribePushStrategy;
    }

    public void setEnablePushNotification(boolean enablePushNotification) {
        this.enablePushNotification = enablePushNotification;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public String getChatDomain() {
        return chatDomain;
    }
}
