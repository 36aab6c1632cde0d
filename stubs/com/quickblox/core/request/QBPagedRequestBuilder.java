// Stand-in for the chat SDK's QBPagedRequestBuilder, written from the app's calls.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
    private int perPage = 10;
    private int page = 1;

    public QBPagedRequestBuilder() {
    }

    public QBPagedRequestBuilder(int perPage, int page) {
        this.perPage = perPage;
        this.page = page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
