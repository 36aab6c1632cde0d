// Stand-in for the chat SDK's QBContent, written from the app's calls: an upload copies the file into the
// app's storage (files/qb_content of the Context given to QBSettings.init).
package com.quickblox.content;

import android.net.Uri;
import android.os.Bundle;

import com.quickblox.auth.session.QBSettings;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.InMemoryServer;
import com.quickblox.core.server.Performer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class QBContent {
    /** Progress (0..100, ending at 100) is told on the main thread. */
    public static Performer<QBFile> uploadFileTask(final File file, final boolean isPublic, final String tags,
                                                   final QBProgressCallback progressCallback) {
        return new Performer<>(new Performer.Task<QBFile>() {
            @Override
            public QBFile run(Bundle params) throws QBResponseException {
                if (QBSettings.getInstance().getContext() == null) {
                    throw new QBResponseException(0, "QBSettings is not initialised");
                }
                String uid = UUID.randomUUID().toString().replace("-", "");
                // Unlike the real SDK, which uploads the file to the QuickBlox content service
                // where isPublic and tags take effect, this stub never reads those two arguments
                // and makes the uid here instead of getting it back from a server.
                File dir = new File(QBSettings.getInstance().getContext().getFilesDir(), "qb_content");
                File copy = new File(dir, uid + "_" + file.getName());
                long total = file.length();
                long done = 0;
                dir.mkdirs();
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        progress(progressCallback, total > 0 ? (int) (done * 100 / total) : 100);
                    }
                } catch (IOException e) {
                    throw new QBResponseException(0, e.getMessage());
                }
                if (total == 0) {
                    progress(progressCallback, 100);
                }
                return new QBFile(uid, Uri.fromFile(copy).toString());
            }
        });
    }

    private static void progress(final QBProgressCallback callback, final int percent) {
        if (callback != null) {
            InMemoryServer.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgressUpdate(percent);
                }
            });
        }
    }
}
