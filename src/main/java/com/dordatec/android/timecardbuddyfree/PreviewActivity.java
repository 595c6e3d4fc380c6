/*
 * Shows a rendered timecard preview and then either returns to the caller or shares the preview as
 * an attachment. onCreate decodes the preview image from the cache directory, shows it in a
 * ViewBitmapFragment and wires the button. Without the email extra the button finishes with
 * RESULT_OK; with it, sendAll builds the share intent through EmailGenerator. Once a chooser is
 * launched, maySend is set. onStop then posts signatures_consumed, serializes the shared
 * AppDatabase and sets sent. onActivityResult finishes with RESULT_OK only if sent was set by
 * then.
 */
package com.dordatec.android.timecardbuddyfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.PDFGenerator;
import com.dordatec.android.timecardbuddyfree.ui.ViewBitmapFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class PreviewActivity extends AppCompatActivity {
	
	/**
	 * Base name without extension, from the filename extra; each send path adds the suffix for the
	 * API level.
	 */
	String filename;
	boolean email;
	Bitmap  bitmap;
	Timecard timecard;
	/**
	 * maySend marks that a share chooser was launched; sent records that onStop ran while maySend
	 * was set.
	 */
	boolean maySend = false;
	boolean sent = false;
	
	ChangeController changeController = Shared.instance.changeController;
	AppDatabase appDatabase = AppDatabase.sharedInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_preview);
		
		filename = getIntent().getStringExtra("filename");
		email = getIntent().getBooleanExtra("email", false);
		
		// The preview comes from this fixed cache file, not from the intent. If the file is
		// missing, decodeFile returns null, and that null bitmap is what the fragment and the
		// senders receive.
		String previewPath = getCacheDir() + File.separator + "preview_cache.png";
		
		bitmap = BitmapFactory.decodeFile(previewPath);
		
		ViewBitmapFragment fragment = ViewBitmapFragment.newInstance(bitmap, true);
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
		
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (email)
                {
                	sendAll();
                }
                else
                {
                	setResult(RESULT_OK);
        			finish();
                }
            }
        });
	}
	
	/**
	 * Not the request code the share choosers use, which is the literal 10234 checked in
	 * onActivityResult.
	 */
	public static int REQUEST_CODE = 13495;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu is empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		
		if (id == android.R.id.home) 
		{
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes the base file name and whether the button shares; onCreate reads back the same two
	 * extra keys.
	 */
	public static Intent newIntent(Context ctx, String filename, boolean send)
	{
		Intent intent = new Intent(ctx, PreviewActivity.class);
		intent.putExtra("filename", filename);
		intent.putExtra("email", send);
		
		return intent;
	}
	
	/**
	 * Devices above Honeycomb (API 11) get .pdf and others get .png, matching the branch
	 * EmailGenerator takes for the attachment.
	 */
	String getVersionedFilename()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			return filename + ".pdf";
		}
		else
		{
			return filename + ".png";
		}
	}
	
	/**
	 * Writes the bitmap through PDFGenerator, then opens the chooser for the suffixed name, which
	 * is what the send methods expect.
	 */
	void sendEmail()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			PDFGenerator gen = new PDFGenerator();
           	gen.generatePDF(filename, bitmap, this);
	
           	sendPDFEmail(filename + ".pdf");
		}
		else
		{
			PDFGenerator gen = new PDFGenerator();
           	gen.generatePNG(filename + ".png", bitmap, this);
	
           	sendPNGEmail(filename + ".png");
		}
	}
	
	public void sendPNGEmail(String filename)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		sendIntent.setType("application/png");
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "");
		
		Uri contentProviderURI = Uri.parse("content://com.dordatec.android.timecardbuddyfree.utility.CachedFileProvider/" + filename);
		
		sendIntent.putExtra(Intent.EXTRA_STREAM, contentProviderURI);
		
        // Verify that the intent will resolve to an activity
        Intent chooser = Intent.createChooser(sendIntent, "Go time!!");
        
        // maySend is set and the chooser started only when some app can handle the intent;
        // otherwise nothing happens and the activity stays open.
        if (sendIntent.resolveActivity(getPackageManager()) != null)
        {
        	maySend = true;
        	startActivityForResult(chooser, 10234);
        }
	}
	
	/**
	 * Shares like sendPDFEmail: maySend is set and request code 10234 is used, so onStop saves and
	 * posts signatures_consumed, and onActivityResult returns RESULT_OK.
	 */
	void sendAll()
	{
		EmailGenerator eg = new EmailGenerator();
		eg.setSubject(getVersionedFilename());
		eg.setContext(this);
		Intent sendIntent = eg.getEmailIntent(bitmap, filename);
		
		Intent chooser = Intent.createChooser(sendIntent, "");
		
        if (sendIntent.resolveActivity(getPackageManager()) != null)
        {
        	maySend = true;
        	startActivityForResult(chooser, 10234);
        }
	}
	
	public void sendPDFEmail(String filename)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("application/pdf");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, filename);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "");
		
		Uri contentProviderURI = Uri.parse("content://com.dordatec.android.timecardbuddyfree.utility.CachedFileProvider/" + filename);
		
		sendIntent.putExtra(Intent.EXTRA_STREAM, contentProviderURI);
		
        // Verify that the intent will resolve to an activity
        Intent chooser = Intent.createChooser(sendIntent, "Go time!!");
        
        // Same gate as in sendPNGEmail, so maySend only ever marks a chooser that was actually
        // started.
        if (sendIntent.resolveActivity(getPackageManager()) != null)
        {
        	maySend = true;
        	startActivityForResult(chooser, 10234);
        }
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Leaving for the mail app counts as sending
		
		if (maySend)
		{
			// This runs on every stop while maySend is set, so a second stop before
			// onActivityResult clears maySend posts and saves again.
			ObserverCenter.sharedInstance().postNotification("signatures_consumed", null);
			save();
			sent = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// If the chooser returns before any onStop ran with maySend set, sent is still false.
		// maySend is then cleared, and the user can share again from the button.
		if (requestCode == 10234)
		{
			System.out.println("RESULT=" + (sent ? "OK" : "CANCEL"));
			
			if (sent)
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// Restore maySend
				
				maySend = false;
			}
		}
	}
	
	/**
	 * Serializes the shared AppDatabase to tcbuddy_temp and renames it over tcbuddy, so the
	 * previous tcbuddy is replaced only after writeObject returned. Errors, including a database
	 * that isn't serializable, are caught and only printed.
	 */
	public void save()
    {
    	System.out.println("SAVING");
    	
    	FileOutputStream fos = null;
    	
    	try
    	{
    		File saveFile = getFileStreamPath("tcbuddy");
			fos = openFileOutput("tcbuddy_temp", Context.MODE_PRIVATE);
			
			ObjectOutputStream metaOut = new ObjectOutputStream(fos);
    		metaOut.writeObject(appDatabase);
    			
    		File newFile = getFileStreamPath("tcbuddy_temp");
    		// renameTo reports failure by returning false rather than throwing, so a failed
    		// replace is only logged.
    		boolean success = newFile.renameTo(saveFile);
    			
    		if (!success)
    		{
    			System.out.println("SAVE FAIL!");
    		}
		}
    	catch (FileNotFoundException e) 
    	{
			e.printStackTrace();
		} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    	finally
    	{
    		// Closes the stream opened by openFileOutput on both the success and the exception
    		// paths.
    		if (fos != null)
    		{
    			try 
    			{
					fos.close();
				} 
    			catch (IOException e) 
    			{
					e.printStackTrace();
				}
    		}
    	}
    }
}
