/*
 * Turns timecards into share intents with file attachments. Each card is drawn to a bitmap by
 * BitmapGenerator from its saved defaults and its type's template. PDFGenerator then writes that
 * bitmap as a PDF above Honeycomb (API 11) or as a PNG otherwise. The attachment is addressed
 * through the CachedFileProvider content URI for the same file name. The context, and for the
 * multi-card intent the cards, must be set before an intent is built, since both intent methods
 * and the file naming read them.
 */
package com.dordatec.android.timecardbuddyfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.BitmapGenerator;
import com.dordatec.android.timecardbuddyfree.renderer.PDFGenerator;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailGenerator
{
	/**
	 * Cards that the multi-attachment getEmailIntent turns into one attachment each; must be set
	 * before that call.
	 */
	List<Timecard> mCards;
	
	/**
	 * Used to read the default shared preferences in generateFilename and passed to every
	 * renderer, so it must be set before any intent is built.
	 */
	Context mContext;
	String  mSubject = "";
	String  mBody = "";
	
	public void setContext(Context ctx)
	{
		mContext = ctx;
	}
	
	public void setCards(List<Timecard> cards)
	{
		mCards = cards;
	}
	
	public void setSubject(String s)
	{
		mSubject = s;
	}
	
	public void setBody(String s)
	{
		mBody = s;
	}
	
	/**
	 * Builds an ACTION_SEND_MULTIPLE intent with one attachment URI per card, in list order. An
	 * empty list gives an intent with no type and an empty stream list. The MIME type is set
	 * inside the loop, but every card takes the same API-level branch, so all attachments share
	 * one type.
	 */
	public Intent getEmailIntent()
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);

		// This uri is going to be our attachment
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		for (Timecard card : mCards)
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			{
				uris.add(generatePDFAttachment(card));
				
				sendIntent.setType("application/pdf");
			}
			else
			{
				uris.add(generatePNGAttachment(card));
				
				sendIntent.setType("application/png");
			}
		}
		
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		
        return sendIntent;
	}
	
	/**
	 * Single-attachment variant for an already drawn bitmap. The body goes into EXTRA_TEXT as a
	 * one-element list. The attachment URI is the one PDFGenerator returns, not one built here.
	 * The PNG branch adds the .png suffix itself, while the PDF branch passes filename unchanged.
	 */
	public Intent getEmailIntent(Bitmap bitmap, String filename)
	{
		PDFGenerator pdfGen = new PDFGenerator();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
		
		sendIntent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, new ArrayList<CharSequence>(Arrays.asList(mBody)));
		
		Uri uri;
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			uri = pdfGen.generatePDF(filename, bitmap, mContext);
			sendIntent.setType("application/pdf");
		}
		else
		{
			uri = pdfGen.generatePNG(filename + ".png", bitmap, mContext);
			sendIntent.setType("application/png");
		}
		
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        
        return sendIntent;
	}
	
	/**
	 * Renders the card, writes it under the generateFilename name plus .pdf, and returns the
	 * CachedFileProvider URI for that same name, so the provider path and the written file name
	 * must match.
	 */
	Uri generatePDFAttachment(Timecard card)
	{
		// Create a file in our internal folder
		
		PDFGenerator pdfGen = new PDFGenerator();
		
		String filename = generateFilename(card) + ".pdf";
		
		Bitmap bitmap = generateBitmap(card);
		
		pdfGen.generatePDF(filename, bitmap, mContext);
		
		// We use a ContentProvider to serve our
		// file, send the ContentProvder's URI out instead
		// of ours.
		
		return Uri.parse("content://com.dordatec.android.timecardbuddyfree.utility.CachedFileProvider/" + filename);
	}
	
	/**
	 * Same steps as generatePDFAttachment, but with a .png name, for devices at or below
	 * Honeycomb.
	 */
	Uri generatePNGAttachment(Timecard card)
	{
		PDFGenerator pdfGen = new PDFGenerator();
		
		String filename = generateFilename(card) + ".png";
		
		Bitmap bitmap = generateBitmap(card);
		
		pdfGen.generatePNG(filename, bitmap, mContext);
		
		return Uri.parse("content://com.dordatec.android.timecardbuddyfree.utility.CachedFileProvider/" + filename);
	}
	
	String generateFilename(Timecard card)
	{
		String production = card.getProductionString();
		MonthDayYear mdy = card.getWeekEnding();
		
		String department = PreferenceManager.getDefaultSharedPreferences(mContext).getString("department_setting", null);
		
		// A department set in preferences replaces the production name only when a week-ending
		// date exists. Without a date the result is "<production> <employee> Timecard" whatever the
		// department. The employee name keeps apart the files of cards sent together.
		if (department != null && mdy != null)
		{
			return department + " Timecards " + card.getEmployeeName() + " " + mdy.month + "-" + mdy.day + "-" + mdy.year;
		}
		else if (mdy != null)
		{
			return production + " " + card.getEmployeeName() + " " + mdy.month + "-" + mdy.day + "-" + mdy.year;
		}
		else
		{
			return production + " " + card.getEmployeeName() + " Timecard";
		}
	}
	
	/**
	 * Draws the page from the card's defaults in the shared timecard database and the template
	 * registered for the card's type.
	 */
	Bitmap generateBitmap(Timecard card)
	{
		Shared shared = Shared.instance;
		
		// This can be called statically
		
		return BitmapGenerator.drawPage(card, shared.timecardDatabase.defaultsForTimecard(card),
				TemplateProvider.getInstance().getTemplate(card.getType()), mContext);
	}
}
