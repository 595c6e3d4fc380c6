/*
 * Fans each timecard, signature and defaults change out to two stores in a fixed order: first the
 * V2 database, then the drive update manager. Both must be set through the chained setters before
 * any change method runs, since every method dereferences them. The home-screen widget is asked to
 * redraw after any defaults change and after a timecard change whose key is production_name.
 */
package com.dordatec.android.timecardbuddyfree.global;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.drive.DriveUpdateManager;
import com.dordatec.android.timecardbuddyfree.widget.TCBuddyWidget;

public class ChangeController 
{
	Context 				context;
	DriveUpdateManager 		driveUpdateManager;
	TimecardDatabaseV2 		timecardDatabase;

	ChangeController(Context ctxt){
		context = ctxt;
	}
	
	/**
	 * Package-private and returning this, so construction, manager and database can be wired in
	 * one chained expression.
	 */
	ChangeController setUpdateManager(DriveUpdateManager manager){
		this.driveUpdateManager = manager;
		return this;
	}
	
	public ChangeController setTimecardDatabase(TimecardDatabaseV2 db){
		this.timecardDatabase = db;
		return this;
	}
	
	public void timecardUpdated(Timecard timecard)
	{
		// An empty key never equals production_name, so this overload saves without a widget
		// refresh.
		timecardUpdated(timecard, "", "", false);	
	}

	public void timecardUpdated(Timecard timecard, String key, String oldVal, boolean save)
	{
		timecardDatabase.updateTimecard(timecard);
		driveUpdateManager.updateTimecard(timecard);
		
		if ("production_name".equals(key)) updateWidget();
	}

	public void timecardAdded(Timecard timecard, boolean automated)
	{
		timecardDatabase.updateTimecard(timecard);
		driveUpdateManager.updateTimecard(timecard);
	}
	
	public void willDeleteTimecard(Timecard timecard, boolean automated)
	{
		timecardDatabase.deleteTimecard(timecard);
		driveUpdateManager.deleteTimecard(timecard);
	}
	
	public void signatureChanged(Timecard timecard, Bitmap signature, int signatureIndex, boolean automated)
	{
		timecardDatabase.updateSignature(timecard, signature, signatureIndex);
		driveUpdateManager.updateSignature(timecard, signature, signatureIndex);
	}
	
	public void defaultsUpdated(Defaults defaults)
	{
		defaultsUpdated(defaults, "", "", false);
	}

	public void defaultsUpdated(Defaults defaults, String key, String newValue, boolean save)
	{
		timecardDatabase.updateDefaults(defaults);
		driveUpdateManager.updateDefaults(defaults);
		
		updateWidget();
	}
	
	
	/**
	 * Sends an explicit update broadcast to the widget provider carrying the ids of all its placed
	 * instances, so each one redraws.
	 */
	void updateWidget(){
		Intent widget = new Intent( context, TCBuddyWidget.class );
		widget.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );

		int[] ids = AppWidgetManager.getInstance( context )
				.getAppWidgetIds( new ComponentName( context, TCBuddyWidget.class ) );
		widget.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );

		context.sendBroadcast( widget );
	}
}
