// Stand-in for the Drive v3 StartPageToken model.
package com.google.api.services.drive.model;

public class StartPageToken {

    private final String startPageToken;

    public StartPageToken(String startPageToken) {
        this.startPageToken = startPageToken;
    }

    public String getStartPageToken() {
        return startPageToken;
    }
}
