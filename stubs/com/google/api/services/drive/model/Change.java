// Stand-in for the Drive v3 Change model (one entry of the change log).
package com.google.api.services.drive.model;

public class Change {

    private final String fileId;

    public Change(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }
}
