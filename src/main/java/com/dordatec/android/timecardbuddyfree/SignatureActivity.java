/*
 * Captures a handwritten signature in landscape and returns it to the caller as PNG bytes.
 * onCreate requests landscape, wires OK to saveSignature and wires Cancel to clearing the pad.
 * saveSignature scales the pad's transparent bitmap to 520 pixels high and finishes with
 * RESULT_OK, with the bytes under the bitmap extra.
 */
package com.dordatec.android.timecardbuddyfree;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends AppCompatActivity {

	SignaturePad pad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_signature);
		
		// Fix orientation
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		pad = (SignaturePad) findViewById(R.id.signature_pad);
		pad.setMaxWidth(4);
		pad.setMinWidth(8);
		
		// button135 saves and returns; button134 only clears the pad and leaves the activity open.
		Button okButton = (Button) findViewById(R.id.button135);
		Button cancelButton = (Button) findViewById(R.id.button134);
		
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				saveSignature();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pad.clear();
			}
		});
	}
	
	/**
	 * On API 27 and later, the requested orientation switches to portrait while paused and back to
	 * landscape in onResume, so landscape is requested only while the activity is in front.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	public static Intent newIntent(Context context)
	{
		return new Intent(context, SignatureActivity.class);
	}
	
	public void saveSignature()
	{
		Intent data = new Intent();
		
		// Scale image BEFORE we store it
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		Bitmap oldBitmap = pad.getTransparentSignatureBitmap();
		
		// Keeps the aspect ratio at a fixed height of 520. A 2000x1040 signature gives scale 2.0
		// and a 1000x520 result. The width cast truncates toward zero.
		float scale_factor = oldBitmap.getHeight() / (float) 520;
    	
    	int newHeight = 520;
    	int newWidth = (int) (oldBitmap.getWidth() / scale_factor);
		
		Bitmap newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
		
		// PNG is lossless, so the quality value of 100 does not change the output.
		newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		
		data.putExtra("bitmap", stream.toByteArray());
		
		// Recycle those bitmaps!!!
		
		oldBitmap.recycle();
		newBitmap.recycle();
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

}
