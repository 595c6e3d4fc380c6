// Stand-in for the Drive v3 ChangeList model (one page of changes).
package com.google.api.services.drive.model;

import java.util.List;

/**
 * Fields are fixed at construction, unlike the Drive model, which uses setters.
 */
public class ChangeList {

    private final List<Change> changes;
    private final String nextPageToken;
    private final String newStartPageToken;

    public ChangeList(List<Change> changes, String nextPageToken, String newStartPageToken) {
        this.changes = changes;
        this.nextPageToken = nextPageToken;
        this.newStartPageToken = newStartPageToken;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public String getNewStartPageToken() {
        return newStartPageToken;
    }
}
