// Stand-in for the Drive v3 File metadata model.
package com.google.api.services.drive.model;

import java.util.List;

public class File {

    private String id;
    private String name;
    private List<String> parents;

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

    /** Everything after the first dot of the name, e.g. "tar.gz"; null when the name has no dot. */
    public String getFullFileExtension() {
        int dot = name == null ? -1 : name.indexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }
}
