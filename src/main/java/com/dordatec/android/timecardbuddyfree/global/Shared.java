/*
 * Process-wide holder that wires the V2 database, drive update manager and a ChangeController from
 * one Context. All three stay null until init runs; the controller is handed the same two
 * instances exposed here, so both paths reach the same objects.
 */
package com.dordatec.android.timecardbuddyfree.global;

import android.content.Context;

import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.drive.DriveUpdateManager;

public class Shared {

    public Context context;

    public static final Shared instance = new Shared();

    public void init(Context c){
        this.context = c;

        this.driveUpdateManager = new DriveUpdateManager(this.context);
        this.timecardDatabase = new TimecardDatabaseV2(this.context);

        changeController = new ChangeController(c).setUpdateManager(this.driveUpdateManager)
                .setTimecardDatabase(this.timecardDatabase);
    }

    public DriveUpdateManager driveUpdateManager;
    public TimecardDatabaseV2 timecardDatabase;
    public ChangeController changeController;

}
