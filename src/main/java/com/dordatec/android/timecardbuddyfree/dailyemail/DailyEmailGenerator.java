/*
 * Builds an HTML table for one day of a timecard group and delivers it either as a mailto body or
 * as a rendered PNG or PDF attachment. Callers fill the public fields first; makeHtml reads them
 * and, through DailyChart, emits a title row, a header row, one row per chart row, an optional
 * notes row and a footer. sendEmail percent-encodes that HTML into an ACTION_SENDTO intent.
 * getDailyEmailIntent instead loads it into an offscreen WebView, waits until picture updates
 * pause for 500 ms, draws the page to a bitmap and passes it to sendFile, which writes a cache
 * file and hands an ACTION_SEND intent to the caller's Intention.
 */
package com.dordatec.android.timecardbuddyfree.dailyemail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.ui.cheatsheet.CheatDayFragment;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DailyEmailGenerator
{
	/**
	 * Day being reported; makeHtml turns it into a week index through the group's first timecard
	 * and passes that index to DailyChart.
	 */
	public MonthDayYear mDay;
	public TimecardGroup group;
	public Defaults defaults;
	public Context context;
	/**
	 * Used three ways: in the title with dashes turned into slashes, as the share subject, and as
	 * the cache file's base name, so a value X is written to X.png or X.pdf. It must be non-null,
	 * because makeHtml calls replace on it.
	 */
	public String dateText;
	/**
	 * Joined into the title after the production name with " - "; null or empty leaves it out.
	 */
	public String departmentText;
	/**
	 * Must stay non-null, since makeHtml calls isEmpty on it; an empty string drops the notes row.
	 */
	public String notes="";
	/**
	 * Chooses PDF over PNG on the rendered-file path only; sendEmail ignores it.
	 */
	public boolean asPDF=false;

	/**
	 * Used only to time the 500 ms quiet period; the drawing itself is posted back to the main
	 * looper.
	 */
	ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Delayed send task from the most recent picture callback; each new picture replaces it.
	 */
	ScheduledFuture future = null;

	/////////////////////////////////////////

	public Intent sendEmail()
	{
		// Starts empty so that a failed encode still yields a valid mailto URI, just without a
		// body.
		String str = "";
		try {
			// The body must be percent-encoded to fit in a mailto URI, spaces as %20 since a mailto
			// body reads "+" literally. If encoding fails, the body is left empty.
			str = URLEncoder.encode(makeHtml(), "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}

		// Nothing comes before "?", so the mail app leaves the recipient for the user to fill in.
		Uri uri = Uri.parse("mailto:?body=" + str);
		return new Intent(Intent.ACTION_SENDTO, uri);


	}

	/**
	 * Returns nothing; the share intent is produced later, after rendering, and reaches the caller
	 * only through intention.openIntent inside sendFile. context must be set before this call.
	 */
	public void getDailyEmailIntent(final CheatDayFragment.Intention intention)
	{
		// Makes the WebView draw the whole document rather than only its visible part, so
		// convertWebview captures the full table; the platform requires this call before any
		// WebView is created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			WebView.enableSlowWholeDocumentDraw();
		}

		WebView webView = new WebView(context);
		webView.layout(0, 0, 10, 10);
		WebSettings settings = webView.getSettings();


		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setLightTouchEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);



		String renderedHTML = makeHtml();
		// Captured so that the nested anonymous runnables can reach convertWebview and sendFile.
		final DailyEmailGenerator generator = this;
		webView.setPictureListener(new WebView.PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {

				// Restart the delay on every new picture so the file is sent once rendering settles
				if (future!=null) {
					// cancel(false) does not interrupt a task that is already running; it only
					// drops a send that has not started yet.
					future.cancel(false);
					future = null;
				}
				future = thread.schedule(new Runnable() {
					public void run() {



						// Drawing the view and starting the intent are posted back to the main
						// looper instead of running on the scheduler thread.
						new Handler(context.getMainLooper()).post(new Runnable() {

							public void run() {

								System.out.println("POSTING");
								Bitmap image = generator.convertWebview(view);

								generator.sendFile(image, intention, asPDF);
								// Removing the listener stops later pictures from scheduling a
								// second send after the first one.
								view.setPictureListener(null);//stop the web view notify

							}

						});

					}
				}, 500, TimeUnit.MILLISECONDS);



				System.out.println("New Picture: " + view.capturePicture() + " " + view.capturePicture().getWidth() + "x" + view.capturePicture().getHeight());
			}
		});
		System.out.println("LOADING DATA " + renderedHTML);
		// Rendering is asynchronous; the result arrives through onNewPicture. Base64 keeps the
		// page's "%" and "#" from being read as URL escapes and fragment.
		webView.loadData(Base64.encodeToString(renderedHTML.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");

		return;
    }

	/**
	 * Sizes the bitmap from the captured picture plus 20 extra pixels of width (a 600x400 picture
	 * gives a 620x400 ARGB_8888 bitmap) and then draws the view onto it. The picture's width and
	 * height must be positive, or createBitmap throws.
	 */
	Bitmap convertWebview(WebView webView)
	{
		Picture picture = webView.capturePicture();
		Bitmap b;

		int width = picture.getWidth()+20;
		b = Bitmap.createBitmap(width, picture.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		webView.draw(c);
		return b;
	}

	/**
	 * Writes the bitmap to a cache file and shares it with dateText as the subject. Any exception
	 * is printed and no intent is opened. The asPDF parameter shadows the field, and
	 * getDailyEmailIntent passes the field in.
	 */
	void sendFile(Bitmap bitmapOut, CheatDayFragment.Intention intention, boolean asPDF)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		try {
			Uri uri = null;
			if (asPDF)
			{
				uri = generatePDF(this.dateText, bitmapOut, context);
				share.setType("application/pdf");
			} else {
				uri = generatePNG(this.dateText, bitmapOut, context);
				share.setType("image/png");
			}
			// NEW_TASK allows the intent to be started from a context that is not an activity.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			share.putExtra(Intent.EXTRA_SUBJECT, dateText);
			// uri can be null when the generate method failed before obtaining it; the intent is
			// opened anyway.
			share.putExtra(Intent.EXTRA_STREAM, uri);

			intention.openIntent(share);

		}
		catch (Exception e) {
			System.out.println("-----error--"+e);
		}
	}


	/**
	 * Overwrites filename.png in the app cache and returns its FileProvider URI, which needs a
	 * provider declared under the same authority. The URI is obtained before the bytes are
	 * written, so an IOException during writing still returns it, while one during file creation
	 * returns null. PNG is lossless, so the quality value 90 has no effect.
	 */
	public Uri generatePNG (String filename, Bitmap b, Context context) {
		Uri uri = null;
		File imageFile;
		FileOutputStream outputStream;

		try {
			imageFile = new File(context.getCacheDir() + File.separator + filename + ".png");
			imageFile.createNewFile();
			uri = FileProvider.getUriForFile(context, "com.dordatec.android.timecardbuddyfree", imageFile);

			outputStream = new FileOutputStream(imageFile);
			b.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		return uri;
	}

	/**
	 * Scales the bitmap onto a single monochrome, margin-free US Letter page, landscape when it is
	 * wider than tall, and writes it to filename.pdf in the cache. Returns null on IOException. A
	 * tall table is shrunk to fit this one page rather than split across pages.
	 */
	public Uri generatePDF (String filename, Bitmap b, Context context) {


		try {
			int width = b.getWidth();
			int height = b.getHeight();

			PrintAttributes.MediaSize currentPageSize = null;
			// A square bitmap falls to portrait.
			if (width > height) {
				currentPageSize = PrintAttributes.MediaSize.NA_LETTER.asLandscape();
			} else {
				currentPageSize = PrintAttributes.MediaSize.NA_LETTER.asPortrait();
			}

			PrintAttributes attr = new PrintAttributes.Builder()
					.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
					.setMediaSize(currentPageSize)
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
					.build();

			PrintedPdfDocument document = new PrintedPdfDocument(context, attr);

			PdfDocument.Page page = document.startPage(0);
			printBitmapToCanvas(b, page.getCanvas());
			document.finishPage(page);

			File out = new File(context.getCacheDir() + File.separator + filename + ".pdf");
			out.createNewFile();

			FileOutputStream outputStream = new FileOutputStream(out);
			try {
				document.writeTo(outputStream);
			} finally {
				// Closes both the stream and the document even when writeTo throws; that exception
				// then reaches the outer catch, which returns null.
				outputStream.close();
				document.close();
			}
			Uri uri = FileProvider.getUriForFile(context, "com.dordatec.android.timecardbuddyfree", out);
			return uri;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}


	}

	/**
	 * Maps the whole bitmap into the page's clip bounds and then resets the matrix, so that any
	 * later drawing on this canvas is not scaled.
	 */
	void printBitmapToCanvas(Bitmap bitmap, Canvas canvas) {


		Rect bitmapRect =
				new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect canvasRect = canvas.getClipBounds();

		Matrix mx = matrixFromRects(bitmapRect, canvasRect);
		canvas.setMatrix(mx);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		canvas.setMatrix(new Matrix());
	}

	Matrix matrixFromRects(Rect src, Rect dst) {
		Matrix result = new Matrix();
		RectF srcF = new RectF(src);
		RectF dstF = new RectF(dst);
		// CENTER keeps the aspect ratio: scale is min(dstW/srcW, dstH/srcH) and the result is
		// centered. A 620x1200 bitmap in a 612x792 rect scales by 0.66 to about 409x792 and is
		// centered horizontally.
		result.setRectToRect(srcF, dstF, Matrix.ScaleToFit.CENTER);
		return result;
	}

	/////////////////////////////////////////

	String makeHtml()
	{
		// The group must hold at least one timecard, because this indexes element 0.
		int weekIndex = group.get(0).getIndexOfWeek(mDay);
		DailyChart chart = new DailyChart(group, defaults, weekIndex);
		int col = chart.columnCount();
		String production = this.group.getProduction();
		// A null production is normalized to "" so the joins below can test isEmpty.
		if (production == null || production.isEmpty()) {
			production = "";
		}

		String dept = this.departmentText;
		// Non-empty parts are joined with " - ". Production "P", department "D" and date "1-2"
		// give "P - D - 1/2". With an empty production, the result is "D - 1/2".
		if (dept != null && !dept.isEmpty())  {
			if (!production.isEmpty()) {
				production += " - ";
			}
			production += dept;
		}

		String thedate = this.dateText;
		thedate = thedate.replace("-","/");


		if (thedate != null && !thedate.isEmpty())  {
			if (!production.isEmpty()) {
				production += " - ";
			}
			production += thedate;
		}

		// In the notes, markup characters are escaped, dashes become slashes and line breaks
		// become <br>.
		String notesHtml = TextUtils.htmlEncode(notes).replace("-","/");
		notesHtml = notesHtml.replace("\n","<br>");
		notesHtml = "<div>" + notesHtml + "<br><br></div>";

		// colspan is set to the column count so the title spans the whole table.
		String titleRow = "<tr><th class=\"m_6028935384421945624gmail-tg-yw4l\" colspan=\"" + col + "\" style=\"font-family:arial,sans-serif;font-size:14px;font-weight:bold;padding:10px 20px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:rgb(204,204,204);color:rgb(51,51,51);vertical-align:top\">";
		titleRow += "<h2>" + TextUtils.htmlEncode(production) + "</h2></th></tr>";

		String notesRow = "<tr><th class=\"m_6028935384421945624gmail-tg-yw4l\" align=\"left\" colspan=\"" + col + "\" style=\"font-family:arial,sans-serif;font-size:14px;font-weight:normal;padding:10px 20px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:rgb(204,204,204);color:rgb(51,51,51);vertical-align:top\">";
		notesRow += notesHtml + "</th></tr>";

		// The notes row is built first and then discarded when notes is empty.
		if (notes.isEmpty()) {
			notesRow = "";
		}


		String footer =	"<tr><th class=\"m_6028935384421945624gmail-tg-yw4l\" align=\"right\" colspan=\"" + col + "\" style=\"font-family:arial,sans-serif;font-size:10px;font-weight:normal;overflow:hidden;word-break:normal;border-color:rgb(204,204,204);color:rgb(51,51,51);vertical-align:top\">Generated by Timecard Buddy</th></tr>";

		StringBuilder body = new StringBuilder();
		body.append(generateTitleRow(chart));
		// Data rows follow the header row in chart order.
		for(int row=0; row<chart.rowCount(); row++ ) {
			body.append(generateRow(chart,row));
		}

		// Wrap the header, rows, notes and footer in an
		// HTML template string
		String HTMLTemplateString =
				"<html><body>" + "<meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />" +
						"<style> body {\n" +
						"white-space: nowrap;}</style>"+

						"<div id=\":xf\" class=\"ii gt adP adO\"><div id=\":xg\" class=\"a3s aXjCH m158388698cf823b8\">" +
						"<div dir=\"ltr\"><table id=\"table\" class=\"m_-3516978254806777127gmail-tg\" style=\"width:100%;border-collapse:collapse;border-color:rgb(204,204,204);color:rgb(0,0,0);font-family:times;font-size:14px\"><tbody>" +
						titleRow + body.toString() + notesRow + footer +
						"</tbody></table></div><div class=\"yj6qo\"></div><div class=\"adL\">\n" +
						"</div></div></div></body></html>";

		return HTMLTemplateString;
	}


	/**
	 * Steps through the columns by the span of each column's title, so adjacent columns sharing a
	 * title become one header cell. With titles A, B, B, C, C and spans 1, 2, 2, it emits three
	 * cells and stops at column 5. span must be at least 1, or the loop never advances.
	 */
	String generateTitleRow(DailyChart chart) {
		StringBuilder builder = new StringBuilder();
		builder.append("<tr>");
		int col = 0;
		while (col<chart.columnCount()) {
			String title = chart.title(col);
			int span = chart.span(title);
			col += span;
			builder.append("<th class=\"m_6028935384421945624gmail-tg-yw4l\" colspan=\"" + span + "\" style=\"font-family:arial,sans-serif;font-size:14px;font-weight:normal;padding:10px 20px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:rgb(204,204,204);color:rgb(51,51,51);background-color:rgb(240,240,240);vertical-align:top\">" + title + "</th>");
		}
		builder.append("</tr>");
		return builder.toString();
	}

	/**
	 * Emits one centered cell per chart column, taking its value from chart.value(row, col).
	 */
	String generateRow(DailyChart chart, int row) {
		StringBuilder builder = new StringBuilder();
		builder.append("<tr>");
		for(int col=0; col<chart.columnCount(); col++ ) {
			builder.append("<td class=\"m_-3516978254806777127gmail-tg-yw4l\" style=\"font-family:arial,sans-serif;font-size:14px;padding:10px 20px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;border-color:rgb(204,204,204);color:rgb(51,51,51);text-align:center;vertical-align:top\">" + chart.value(row,col) + "</td>");
		}
		builder.append("</tr>");
		return builder.toString();
	}



}
