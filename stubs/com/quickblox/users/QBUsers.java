// Stand-in for the chat SDK's QBUsers, written from the app's calls (plus signUp, through which the API stand-in
// registers each user's chat account, and signIn).
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {
    /** Registers the user (login and password required, login unique); answers the stored user with a fresh id. */
    public static Performer<QBUser> signUp(final QBUser user) {
        return new Performer<>(new Performer.Task<QBUser>() {
            @Override
            public QBUser run(Bundle params) throws QBResponseException {
                return InMemoryServer.signUp(user);
            }
        });
    }

    /** Signs in with login and password and makes the user the current one; a wrong pair is a 401. */
    public static Performer<QBUser> signIn(final QBUser user) {
        return new Performer<>(new Performer.Task<QBUser>() {
            @Override
            public QBUser run(Bundle params) throws QBResponseException {
                return InMemoryServer.signIn(user.getLogin(), user.getPassword());
            }
        });
    }

    public static Performer<QBUser> getUser(final int id) {
        return new Performer<>(new Performer.Task<QBUser>() {
            @Override
            public QBUser run(Bundle params) throws QBResponseException {
                return InMemoryServer.getUser(id);
            }
        });
    }

    public static Performer<QBUser> getUserByLogin(final String login) {
        return new Performer<>(new Performer.Task<QBUser>() {
            @Override
            public QBUser run(Bundle params) throws QBResponseException {
                return InMemoryServer.getUserByLogin(login);
            }
        });
    }

    public static Performer<ArrayList<QBUser>> getUsersByIDs(final Collection<Integer> ids, final QBPagedRequestBuilder builder) {
        return new Performer<>(new Performer.Task<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> run(Bundle params) {
                // Nothing is put in params, unlike the SDK, which fills the callback's Bundle with
                // paging details.
                return InMemoryServer.getUsers(ids, builder.getPage(), builder.getPerPage());
            }
        });
    }

    public static Performer<ArrayList<QBUser>> getUsers(final QBPagedRequestBuilder builder) {
        return new Performer<>(new Performer.Task<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> run(Bundle params) {
                return InMemoryServer.getUsers(null, builder.getPage(), builder.getPerPage());
            }
        });
    }
}
