// Stand-in for the chat SDK's QBRequestGetBuilder, written from the app's calls.
package com.quickblox.core.request;

public class QBRequestGetBuilder {
    private int limit = 100;
    private int skip = 0;
    private String sortDesc;

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public QBRequestGetBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        this.sortDesc = field;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public int getSkip() {
        return skip;
    }

    public String getSortDesc() {
        return sortDesc;
    }
}
