// Stand-in for the chat SDK's QBFile, written from the app's calls.
package com.quickblox.content.model;

public class QBFile {
    private final String uid;
    private final String privateUrl;

    public QBFile(String uid, String privateUrl) {
        this.uid = uid;
        this.privateUrl = privateUrl;
    }

    public String getUid() {
        return uid;
    }

    /** A URL that loads the stored copy (a file:// URI). */
    public String getPrivateUrl() {
        return privateUrl;
    }
}
