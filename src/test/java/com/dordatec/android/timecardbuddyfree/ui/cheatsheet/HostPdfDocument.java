/*
 * Stands in for the native side of PdfDocument: each page's size is remembered as it starts and
 * added to a list when it finishes, and writing emits a minimal PDF with one "/Type /Page" object
 * per listed size. Canvas drawing is not recorded here.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric lacks:
 * each finished page becomes a "/Type /Page" object of its size; what is drawn is not kept.
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {

	/**
	 * Static because nativeStartPage is static and gets no instance; it carries the size to the
	 * next nativeFinishPage, so only one page may be open at a time.
	 */
	static int[] started;
	final List<int[]> pages = new ArrayList<>();

	@Implementation
	protected long nativeCreateDocument() {
		// No method here reads the handle it returns.
		return 1;
	}

	@Implementation
	protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
		started = new int[]{width, height};
		// The page canvas is a raster canvas made with a 0 handle through Canvas's own static
		// nInitRaster.
		return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
	}

	@Implementation
	protected void nativeFinishPage(long document) {
		pages.add(started);
	}

	@Implementation
	protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) {
		// Object 1 is the catalog and 2 the page tree; pages are numbered from 3, so two pages
		// give "/Count 2 /Kids [ 3 0 R 4 0 R ]".
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Count " + pages.size() + " /Kids [");
		for (int i = 0; i < pages.size(); i++)
			pdf.append(" ").append(i + 3).append(" 0 R");
		pdf.append(" ] >> endobj\n");
		for (int i = 0; i < pages.size(); i++)
			pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pages.get(i)[0]).append(" ").append(pages.get(i)[1]).append("] >> endobj\n");
		pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
		try {
			out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			// The overridden method declares no checked exception, so the failure is rethrown
			// unchecked.
			throw new UncheckedIOException(e);
		}
	}

	@Implementation
	protected void nativeClose(long document) {
	}
}
