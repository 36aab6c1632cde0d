// Stand-in for the chat SDK's Performer: a prepared request, run on the calling thread by perform(),
// or run at once by performAsync() with the result posted to the main thread.
package com.quickblox.core.server;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {
    public interface Task<T> {
        T run(Bundle params) throws QBResponseException;
    }

    private final Task<T> task;

    public Performer(Task<T> task) {
        this.task = task;
    }

    public T perform() throws QBResponseException {
        return task.run(new Bundle());
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        final Bundle params = new Bundle();
        T result = null;
        QBResponseException error = null;
        try {
            // Runs the task on the calling thread, unlike the SDK, which runs it in the
            // background; only the callback is posted.
            result = task.run(params);
        } catch (QBResponseException e) {
            error = e;
        }
        if (callback == null) {
            return;
        }
        final T finalResult = result;
        final QBResponseException finalError = error;
        InMemoryServer.post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    callback.onError(finalError);
                } else {
                    callback.onSuccess(finalResult, params);
                }
            }
        });
    }
}
