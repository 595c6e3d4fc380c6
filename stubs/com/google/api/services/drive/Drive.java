// Stand-in for the Drive v3 client, appDataFolder only: the files live in a local folder, with a change log; no network.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.StartPageToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The folder holds, per Drive file, "<id>.name" (its name, UTF-8) and "<id>.data" (its content), and
 * "changes.log", one changed file id a line. A page token is a line index into the log.
 */
public class Drive {

    /** Serialises all clients of this process, so instances sharing a folder see whole changes. */
    private static final Object LOCK = new Object();

    private final java.io.File mDir;

    Drive(java.io.File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static class Builder {
        private final HttpRequestInitializer mInitializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            mInitializer = initializer;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        /** The folder is the system property "drive.stub.dir", or else <files dir>/drive-appdata. */
        public Drive build() {
            String dir = System.getProperty("drive.stub.dir");
            if (dir != null) {
                return new Drive(new java.io.File(dir));
            }
            // Unlike the library's builder, which takes any initializer, this cast throws when
            // drive.stub.dir is unset and the initializer is not a GoogleAccountCredential.
            return new Drive(new java.io.File(((GoogleAccountCredential) mInitializer).getContext().getFilesDir(), "drive-appdata"));
        }
    }

    public Files files() {
        return new Files();
    }

    public Changes changes() {
        return new Changes();
    }

    public class Files {

        public List list() {
            return new List();
        }

        public Create create(File metadata, AbstractInputStreamContent content) {
            return new Create(metadata, content);
        }

        public Update update(String fileId, File metadata, AbstractInputStreamContent content) {
            return new Update(fileId, metadata, content);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public class List {
            private String mQ;

            /** Only the query form name='…' (with \\ and \' escapes) is understood. */
            public List setQ(String q) {
                mQ = q;
                return this;
            }

            /**
             * Ignored, as are setFields on List and Create: unlike Drive, every file here comes
             * back with id, name and parents whatever fields were asked for.
             */
            public List setSpaces(String spaces) {
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            /** Everything comes back on one page, so there is no later page to ask for. */
            public List setPageToken(String pageToken) {
                return this;
            }

            public FileList execute() throws IOException {
                String name = null;
                if (mQ != null) {
                    if (!mQ.startsWith("name='") || !mQ.endsWith("'")) {
                        throw new IOException("Unsupported query: " + mQ);
                    }
                    StringBuilder sb = new StringBuilder();
                    for (int i = 6; i < mQ.length() - 1; i++) {
                        char c = mQ.charAt(i);
                        sb.append(c == '\\' ? mQ.charAt(++i) : c);
                    }
                    name = sb.toString();
                }
                java.util.List<File> files = new ArrayList<>();
                synchronized (LOCK) {
                    String[] entries = mDir.list();
                    for (String entry : entries == null ? new String[0] : entries) {
                        if (entry.endsWith(".name")) {
                            File file = read(entry.substring(0, entry.length() - 5));
                            if (name == null || name.equals(file.getName())) {
                                files.add(file);
                            }
                        }
                    }
                }
                return new FileList(files, null);
            }
        }

        public class Create {
            private final File mMetadata;
            private final AbstractInputStreamContent mContent;

            Create(File metadata, AbstractInputStreamContent content) {
                mMetadata = metadata;
                mContent = content;
            }

            public Create setFields(String fields) {
                return this;
            }

            public File execute() throws IOException {
                String id = UUID.randomUUID().toString().replace("-", "");
                synchronized (LOCK) {
                    write(id, mMetadata.getName(), mContent);
                    return read(id);
                }
            }
        }

        public class Update {
            private final String mId;
            private final File mMetadata;
            private final AbstractInputStreamContent mContent;

            Update(String id, File metadata, AbstractInputStreamContent content) {
                mId = id;
                mMetadata = metadata;
                mContent = content;
            }

            public File execute() throws IOException {
                synchronized (LOCK) {
                    File old = read(mId);
                    write(mId, mMetadata.getName() != null ? mMetadata.getName() : old.getName(), mContent);
                    return read(mId);
                }
            }
        }

        public class Delete {
            private final String mId;

            Delete(String id) {
                mId = id;
            }

            public Void execute() throws IOException {
                synchronized (LOCK) {
                    read(mId);
                    file(mId, ".data").delete();
                    file(mId, ".name").delete();
                    // The logged change holds only the id; unlike Drive's Change, which marks a
                    // removal, a caller learns of a deletion only when reading the file fails.
                    log(mId);
                }
                return null;
            }
        }

        public class Get {
            private final String mId;
            private String mFields;

            Get(String id) {
                mId = id;
            }

            /** As the service does, the full extension comes back only when these fields name it. */
            public Get setFields(String fields) {
                mFields = fields;
                return this;
            }

            public File execute() throws IOException {
                synchronized (LOCK) {
                    File file = read(mId);
                    int dot = file.getName().indexOf('.');
                    if (mFields != null && mFields.contains("fullFileExtension") && dot >= 0) {
                        file.setFullFileExtension(file.getName().substring(dot + 1));
                    }
                    return file;
                }
            }

            public void executeMediaAndDownloadTo(OutputStream out) throws IOException {
                synchronized (LOCK) {
                    read(mId);
                    try (InputStream in = new FileInputStream(file(mId, ".data"))) {
                        copy(in, out);
                    }
                }
            }
        }
    }

    public class Changes {

        public GetStartPageToken getStartPageToken() {
            return new GetStartPageToken();
        }

        public List list(String pageToken) {
            return new List(pageToken);
        }

        public class GetStartPageToken {
            public StartPageToken execute() throws IOException {
                synchronized (LOCK) {
                    return new StartPageToken(String.valueOf(readLog().size()));
                }
            }
        }

        public class List {
            private final String mPageToken;

            List(String pageToken) {
                mPageToken = pageToken;
            }

            public List setSpaces(String spaces) {
                return this;
            }

            /** Every change after the token, on one page, with the token that follows them. */
            public ChangeList execute() throws IOException {
                synchronized (LOCK) {
                    java.util.List<String> ids = readLog();
                    // A token that is not a number throws NumberFormatException here, which is not
                    // an IOException, where the service would answer with an error response.
                    int start = Integer.parseInt(mPageToken);
                    java.util.List<Change> changes = new ArrayList<>();
                    for (String id : ids.subList(Math.min(start, ids.size()), ids.size())) {
                        changes.add(new Change(id));
                    }
                    return new ChangeList(changes, null, String.valueOf(ids.size()));
                }
            }
        }
    }

    private java.io.File file(String id, String suffix) {
        return new java.io.File(mDir, id + suffix);
    }

    private File read(String id) throws IOException {
        java.io.File nameFile = file(id, ".name");
        if (!nameFile.exists()) {
            throw new IOException("File not found: " + id);
        }
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(nameFile)) {
            copy(in, name);
        }
        return new File().setId(id).setName(name.toString("UTF-8"))
                .setParents(Collections.singletonList("appDataFolder"));
    }

    private void write(String id, String name, AbstractInputStreamContent content) throws IOException {
        if (content != null) {
            try (InputStream in = content.getInputStream(); OutputStream out = new FileOutputStream(file(id, ".data"))) {
                copy(in, out);
            }
        }
        try (OutputStream out = new FileOutputStream(file(id, ".name"))) {
            out.write((name == null ? "" : name).getBytes("UTF-8"));
        }
        log(id);
    }

    private void log(String id) throws IOException {
        try (OutputStream out = new FileOutputStream(new java.io.File(mDir, "changes.log"), true)) {
            out.write((id + "\n").getBytes("UTF-8"));
        }
    }

    private java.util.List<String> readLog() throws IOException {
        java.util.List<String> ids = new ArrayList<>();
        java.io.File log = new java.io.File(mDir, "changes.log");
        if (log.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(log), "UTF-8"))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    ids.add(line);
                }
            }
        }
        return ids;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
