/*
 * Saves, reads and lists files in the Drive app-data folder of the Google account signed in on the
 * device. The save methods and readFile first call silentSignIn, which runs their work on a
 * background thread. A save writes the data to a cache file of the same name, then uploads it,
 * replacing the Drive file with that name and deleting any duplicates. getFileExtension,
 * readFileID, retrieveChangeIDs and downloadAll make blocking network calls on the caller's
 * thread. The account field is reloaded by signedIn and service, and the change-polling position
 * is kept in the "drive" shared preferences between calls.
 */
package com.dordatec.android.timecardbuddyfree.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.FileList;
import com.dordatec.android.timecardbuddyfree.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class DriveHandler {

    private static final String APPLICATION_NAME = "Timecard Buddy";
    /**
     * One JSON factory instance is shared by every Drive client that service builds.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Cached account, reused by signedIn while it has not expired and replaced with the last
     * signed-in account otherwise.
     */
    GoogleSignInAccount account;
    Context context;
    
    public DriveHandler(Context context){
        this.context = context;
    }
    
    /**
     * The callback always runs on a background thread: at once when an account is already signed
     * in, or after silent sign-in finishes, whether it succeeded or not. Callbacks must therefore
     * check signedIn themselves, as the save and read methods do.
     */
    public void silentSignIn(Runnable callback) {
        // Run this method in another thread so its safe to call service() in this same thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (signedIn()) {
                    if (callback != null) {
                        callback.run();
                    }
                    System.out.println("DRIVE UPDATE!");
                    return;
                }

                // The server client ID is read but not passed to the sign-in options
                context.getString(R.string.server_client_id);

                // Only the app-data scope and the email are requested, matching the appDataFolder
                // space that the Drive queries here use.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .requestEmail()
                        .build();
                GoogleSignInClient client = GoogleSignIn.getClient(context, gso);
                client
                        .silentSignIn()
                        .addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                // Run this method in another thread so its safe to call service() in this same thread
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.run();
                                        }
                                        System.out.println("DRIVE UPDATE! +");
                                    }
                                }).start();
                            }
                        });
            }
        }).start();

    }

    /**
     * Returns true for a cached account that has not expired; otherwise it reloads the last
     * signed-in account and checks it the same way, so a null or expired account gives false.
     */
    boolean signedIn(){
        if (account != null && !account.isExpired()) {
            return true;
        }

        account = GoogleSignIn.getLastSignedInAccount(context);

        return !(account == null || account.isExpired());
    }

    public void saveFile(String filename, JSONObject jsonObject) {
        // Serializes the object with toString and uploads it like any other JSON text.
        saveFile(filename, jsonObject.toString());
    }

    /**
     * The file name is used both for the local cache file and as the Drive file name, so saving
     * the same name again overwrites both.
     */
    public void saveFile(String filename, String json) {
        silentSignIn(new Runnable() {
            @Override
            public void run() {
                if (!signedIn()) {
                    return;
                }

                try {
                    // The cache file is a local copy that the upload reads from.
                    File cacheFile = new File(context.getCacheDir(), filename);
                    PrintWriter printWriter = new PrintWriter(cacheFile);
                    printWriter.print(json);
                    printWriter.close();

                    System.out.println("Save File:"+json);

                    saveFile(cacheFile);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveFile(String filename, Bitmap bitmap) {
        silentSignIn(new Runnable() {
            @Override
            public void run() {
                if (!signedIn()) {
                    return;
                }
                try {
                    File cacheFile = new File(context.getCacheDir(), filename);
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        // The bitmap is written into the cache file as PNG before the upload.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    saveFile(cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveFile(String filename, byte [] file){
        silentSignIn(new Runnable() {
            @Override
            public void run() {
                if (!signedIn()) {
                    return;
                }
                try {
                    File cacheFile = new File(context.getCacheDir(), filename);
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        // The bytes are written to the cache file unchanged.
                        out.write(file);
                    }

                    saveFile(cacheFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads a local file under its own name. If no Drive file has that name, one is created;
     * otherwise the first match is updated and the rest are deleted. Failures are printed, except
     * an authorization error, whose intent is started so the user can grant access.
     */
    void saveFile(File file){
        try {
                // Holding this object's lock means two uploads through this handler cannot both
                // find no file and both create one.
                synchronized (this) {
                    String filename = file.getName();
                    Drive driveService = service();

                    if (driveService == null) {
                        return;
                    }

                    // Preparing query for checking if we're backed up already
                    FileList fileList = driveService.files().list()
                            .setQ("name='" + filename.replace("\\", "\\\\").replace("'", "\\'") + "'")
                            .setSpaces("appDataFolder")
                            .setFields("files(id, name)")
                            .execute();

                    int count = fileList.getFiles().size();

                    System.out.println("Saving:"+filename);

                    // No file found, so create a new one
                    if (count == 0) {
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                        fileMetadata.setName(filename);
                        fileMetadata.setParents(Collections.singletonList("appDataFolder"));

                        // The upload is sent with the JSON media type, whatever the file holds.
                        FileContent content = new FileContent("application/json", file);

                        driveService.files().create(fileMetadata, content).setFields("id").execute();

                    // Files found (should only be 1), so update the first file and delete any extras, if present
                    } else {

                        // Grabbing the first file from the results and updating it
                        com.google.api.services.drive.model.File fileShell = fileList.getFiles().get(0);
                        // The metadata is left empty, so the update replaces only the content and
                        // keeps the existing name and parent.
                        com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                        FileContent fileContent = new FileContent("application/json", file);
                        driveService.files().update(fileShell.getId(), fileMetadata, fileContent).execute();

                        // Delete extras if present
                        if (count > 1) {
                            // Starts at 1 because index 0 is the file just updated.
                            for (int i=1; i<count; i++) {
                                com.google.api.services.drive.model.File currentFileShell = fileList.getFiles().get(i);
                                System.out.println("Deleting:"+currentFileShell.getName());
                                driveService.files().delete(currentFileShell.getId()).execute();
                            }
                        }
                    }
                }

        } catch (UserRecoverableAuthIOException e) {
            // Opens the screen carried by the exception so the user can approve Drive access; this
            // save is not retried here.
            context.startActivity(e.getIntent());
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The consumer runs on a background thread. It gets null when no account is signed in, when no
     * file has the name, or when a checked error is caught; otherwise it gets a stream over the
     * first matching file's content.
     */
    public void readFile(String filename, Consumer<InputStream> consumer) {
        silentSignIn(new Runnable() {
            @Override
            public void run() {
                if (!signedIn()) {
                    consumer.accept(null);
                    return;
                }

                try {
                    synchronized (this) {
                        Drive driveService = service();

                        FileList fileList = driveService.files().list()
                                .setQ("name='" + filename.replace("\\", "\\\\").replace("'", "\\'") + "'")
                                .setSpaces("appDataFolder")
                                .setFields("files(id, name)")
                                .execute();

                        // No file found
                        if (fileList.getFiles().isEmpty()) {
                            consumer.accept(null);
                            return;
                        }

                        // Grabbing the first file from the results
                        com.google.api.services.drive.model.File fileShell = fileList.getFiles().get(0);

                        // Make the api call and get the contents of the file
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The whole file is downloaded into memory before the consumer sees it, so
                        // reading the stream makes no further network calls.
                        driveService.files().get(fileShell.getId()).executeMediaAndDownloadTo(outputStream);

                        ByteArrayInputStream in = new ByteArrayInputStream(outputStream.toByteArray());
                        consumer.accept(in);
                        return;
                    }

                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                consumer.accept(null);
            }
        });
    }

    /**
     * Blocks on a network call, so it must not run on the main thread. Returns the file's full
     * extension, for example "tar.gz" for backup.tar.gz, or null when no account is signed in or
     * the request fails.
     */
    public String getFileExtension(String id) {
        if (!signedIn()) {
            System.out.println("CHANGE IDs: Not signed in");
            return null;
        }

        try {
            synchronized (this) {
                Drive driveService = service();
                // Only the fullFileExtension field is requested, so the returned file object
                // carries nothing else.
                com.google.api.services.drive.model.File fileShell = driveService.files().get(id).setFields("fullFileExtension").execute();
                return fileShell.getFullFileExtension();
            }
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        System.out.println("CHANGE IDs: Null");
        return null;
    }

    /**
     * Downloads the file with this Drive id into memory and returns a stream over it, or null when
     * no account is signed in or the download fails. It blocks the calling thread.
     */
    public InputStream readFileID(String id) {
        if (!signedIn()) {
            System.out.println("CHANGE IDs: Not signed in");
            return null;
        }

        try {
            synchronized (this) {
                Drive driveService = service();

                // Make the api call and get the contents of the file
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                driveService.files().get(id).executeMediaAndDownloadTo(outputStream);

                ByteArrayInputStream in = new ByteArrayInputStream(outputStream.toByteArray());
                System.out.println("CHANGE IDs: Stream found");
                return in;
            }

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        System.out.println("CHANGE IDs: Null");
        return null;
    }

    /**
     * Builds a new Drive client on each call, for the last signed-in account with only the
     * app-data scope, and refreshes the cached account field along the way.
     */
    private Drive service() throws GeneralSecurityException, IOException {

        account = GoogleSignIn.getLastSignedInAccount(context);
        List scopes = new ArrayList<>();
        scopes.add(new Scope(DriveScopes.DRIVE_APPDATA));

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, scopes);
        if (credential == null) {
            return null;
        }

        // Binds the credential to the device account so requests are authorized as that user.
        credential.setSelectedAccount(account.getAccount());
        HttpTransport httpTransport = new NetHttpTransport();
        return new Drive.Builder(httpTransport, JSON_FACTORY, credential)
                .setApplicationName(APPLICATION_NAME)
                .build();
    }


    /**
     * Returns the ids of app-data files changed since the saved change token. On the first call no
     * token is saved, so the current start token is fetched and only changes made after that point
     * are seen. Any error ends the loop and returns the ids gathered so far.
     */
    public ArrayList<String> retrieveChangeIDs(){


        ArrayList<String> changes = new ArrayList<>();

        try {

            Drive driveService = service();

            String pageToken = getChangeToken();
            if (pageToken == null) {
                pageToken = driveService.changes().getStartPageToken().execute().getStartPageToken();
            }

            System.out.println("Page Token:"+pageToken);

            // Pages are followed until nextPageToken is null; the last page carries
            // newStartPageToken instead.
            while (pageToken != null) {
                ChangeList changeList = driveService.changes().list(pageToken)
                        .setSpaces("appDataFolder")
                        .execute();

                for (Change change : changeList.getChanges()) {
                    // Only the file id of each change is kept, so edits and removals are not told
                    // apart.
                    changes.add(change.getFileId());
                    System.out.println("Change found for file: " + change.getFileId());
                }

                // If an error stops the loop before the last page, the old token stays saved and
                // the next call lists the same changes again.
                if (changeList.getNewStartPageToken() != null) {
                    // Last page, save this token for the next polling interval
                    saveChangeToken(changeList.getNewStartPageToken());
                }
                pageToken = changeList.getNextPageToken();

            }

        } catch (Exception e) {
            // Errors are ignored; the changes found so far are returned
        }

        return changes;
    }

    /**
     * Stores the token under "change_token" in the private "drive" preferences; apply writes it to
     * disk in the background.
     */
    void saveChangeToken(String token) {
        SharedPreferences sp = context.getSharedPreferences("drive", Context.MODE_PRIVATE);
        sp.edit().putString("change_token", token).apply();
    }

    /**
     * Returns null until a token has been saved, which makes retrieveChangeIDs start from the
     * current point.
     */
    String getChangeToken() {
        SharedPreferences sp = context.getSharedPreferences("drive", Context.MODE_PRIVATE);
        return sp.getString("change_token", null);
    }

    /**
     * Only lists the IDs of every app-data file across all pages, and returns the IDs collected so
     * far on error, or none when not signed in.
     */
    public ArrayList<String> downloadAll() {

        ArrayList<String> fileIDs = new ArrayList<>();

        if (!signedIn()) {
            return fileIDs;
        }

        try {

            Drive driveService = service();

            // A null page token asks for the first page; the loop stops once a result has no next
            // page token.
            String pageToken = null;

            do {
                FileList result = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken)
                        .execute();

                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    fileIDs.add(file.getId());
                }

                pageToken = result.getNextPageToken();

            } while (pageToken != null);

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }


        return fileIDs;
    }

    /**
     * Reads the whole stream as UTF-8 and parses it into a JSON object. Any failure, including a
     * null stream or text that is not a JSON object, is printed and gives null.
     */
    JSONObject streamToObject(InputStream stream){
        try {

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            return new JSONObject(responseStrBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
