/*
 * Converts one timecard signature (owning timecard id, slot index, creation time and bitmap) to
 * and from a JSON string tagged with tcbuddy "signature". toJSON writes each number as a string
 * and the bitmap as Base64 text of a PNG. fromJSON checks the tag, parses those strings back and
 * rebuilds the bitmap through SerializableImage.
 */
package com.dordatec.android.timecardbuddyfree.data.v2;

import android.graphics.Bitmap;
import android.util.Base64;

import com.example.android.trivialdrivesample.util.Base64DecoderException;
import com.dordatec.android.timecardbuddyfree.data.SerializableImage;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureJSON
{
	public long timecardId;
	private SignatureJSON(){}
	public Bitmap bitmap;
	public int index;
	public MonthDayYear created;
	
	public SignatureJSON(Timecard timecard, Bitmap bitmap, int index)
	{
		this.bitmap = bitmap;
		this.timecardId = timecard.getId();
		this.index = index;
		this.created = new MonthDayYear();
	}
	
	
	public String toJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("tcbuddy", "signature");			
	        json.put("timecard_id", Long.toString(timecardId));
	        json.put("index", Integer.toString(index));
	        // The creation time is stored as whole seconds, so fromJSON restores it with
	        // MonthDayYear.fromTimeSeconds.
	        json.put("created", Long.toString(created.getTimeSeconds()));
	        
	        //Serialize image
	        String sImage;
	        if (bitmap != null)
	        {
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	// PNG is lossless, so the quality argument of 100 has no effect and the bitmap
	        	// round-trips pixel for pixel.
	        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	        	sImage = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
	        }
	        else
	        {
	        	// A missing bitmap is written as the literal text "null", and fromJSON checks for
	        	// that text to skip Base64 decoding.
	        	sImage = "null";
	        }
	        json.put("image", sImage);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// A JSON error yields null instead of a partial string, so callers must handle null.
			return null;
		} 
		return json.toString();
	}
	
	public static SignatureJSON fromJSON(String json)
	{
		try
		{
			JSONObject jsonSignature = new JSONObject(json);
			SignatureJSON signature = new SignatureJSON();
			
			//Make sure this is a signature before forming one.
			if (!jsonSignature.has("tcbuddy") || !jsonSignature.getString("tcbuddy").equals("signature"))
			{
				// Rejects JSON whose tcbuddy tag is absent or different, such as a timecard or
				// defaults string, by returning null.
				return null;
			}
			
			// Each field is read with getString to match toJSON, which stores them all as strings.
			// A missing key throws JSONException, and fromJSON then returns null.
			String id = jsonSignature.getString("timecard_id");
			String index = jsonSignature.getString("index");
			String image = jsonSignature.getString("image");
			String created = jsonSignature.getString("created");
			
			//De-serialize bitmap.
			byte[] imageData;
			if (!"null".equals(image))
			{
				imageData = com.example.android.trivialdrivesample.util.Base64.decode(image);
			}
			else
			{
				imageData = null;
			}

	    	SerializableImage sImage = new SerializableImage();
	    	sImage.setByteArray(imageData);
			
			//Get the values for this signature.
	        signature.index = Integer.parseInt(index);
	        signature.bitmap = sImage.getImage();
	        signature.timecardId = Long.parseLong(id);
	        signature.created = MonthDayYear.fromTimeSeconds(created);
			
			return signature;
		
		} catch (JSONException e) {e.printStackTrace();} catch (Base64DecoderException e) {e.printStackTrace();}
		
		return null;
	}
}
