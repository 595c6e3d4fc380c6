// Stand-in for the Drive v3 File metadata model.
package com.google.api.services.drive.model;

import java.util.List;

public class File {

    private String id;
    private String name;
    private List<String> parents;
    private String fullFileExtension;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public File setParents(List<String> parents) {
        this.parents = parents;
        return this;
    }

    /** Everything after the first dot of the name, e.g. "tar.gz"; null when the name has no dot or the field was not asked for. */
    public String getFullFileExtension() {
        return fullFileExtension;
    }

    public File setFullFileExtension(String fullFileExtension) {
        this.fullFileExtension = fullFileExtension;
        return this;
    }
}
