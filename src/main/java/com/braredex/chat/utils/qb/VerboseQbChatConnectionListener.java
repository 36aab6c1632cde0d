/*
 * Reports chat connection state to the log and, for a lost or restored connection, to the user. As
 * a Smack ConnectionListener it takes effect once added to the chat service, for example through
 * ChatHelper.addConnectionListener. It holds the given view for as long as it stays added.
 */
package com.braredex.chat.utils.qb;

import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Logs every chat connection event. A lost and a restored connection are also shown in a snackbar
 * on the given view. Events may arrive off the main thread, so the snackbar is posted to the view.
 */
public class VerboseQbChatConnectionListener implements ConnectionListener {
    private static final String TAG = VerboseQbChatConnectionListener.class.getSimpleName();
    /**
     * The anchor for snackbars: Snackbar searches upward from it for a parent layout to show in.
     */
    private View rootView;

    public VerboseQbChatConnectionListener(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "connected()");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean authenticated) {
        Log.i(TAG, "authenticated()");
    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "connectionClosed()");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "connectionClosedOnError(): " + e.getLocalizedMessage());
        showSnackbar("Connection lost");
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i(TAG, "reconnectingIn(): " + seconds);
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "reconnectionSuccessful()");
        showSnackbar("Connection restored");
    }

    @Override
    public void reconnectionFailed(Exception error) {
        // A failed reconnect is only logged, with no snackbar for the user.
        Log.i(TAG, "reconnectionFailed(): " + error.getLocalizedMessage());
    }

    private void showSnackbar(final String message) {
        // View.post runs the snackbar on the main thread, where UI work has to happen.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
