/*
 * Turns rendered page bitmaps into files in the app cache directory. It can produce a multi-page
 * PDF from bitmaps queued with addPage, a single-page PDF or PNG from one bitmap, or a fixed
 * landscape PDF through PDFWriter. printBitmapToCanvas scales each PDF page's bitmap uniformly and
 * centers it. On an IOException, the URI-returning methods print the stack trace and return null.
 */
package com.dordatec.android.timecardbuddyfree.renderer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import androidx.core.content.FileProvider;

import crl.android.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PDFGenerator {

    /**
     * Bitmaps queued by addPage, in order; the multi-page generatePDF writes one page per entry.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();

    String filename;

    public void addPage (Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public Uri generatePDF(String filename, Context context) {
        try {
            this.filename = filename;
            new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                    .setMediaSize(PrintAttributes.MediaSize.NA_LETTER.asLandscape())
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            PdfDocument document = new PdfDocument();

            int pageNumber = 0;
            for (Bitmap bitmap : bitmaps) {
                PdfDocument.PageInfo pageInfo;
                // Pages are US Letter in points (72 per inch): 792x612 for bitmaps wider than
                // tall, and 612x792 otherwise, square bitmaps included.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    pageInfo = new PdfDocument.PageInfo.Builder(792, 612, pageNumber).create();
                } else {
                    pageInfo = new PdfDocument.PageInfo.Builder(612, 792, pageNumber).create();
                }
                PdfDocument.Page page = document.startPage(pageInfo);
                printBitmapToCanvas(bitmap, page.getCanvas());
                document.finishPage(page);
                pageNumber++;
            }

            // createNewFile leaves an existing file in place, and the stream then overwrites its
            // contents.
            File file = new File(context.getCacheDir() + File.separator + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            document.writeTo(fos);
            fos.close();
            document.close();
            // The file must lie under a path this FileProvider authority is configured to share,
            // or getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, "com.dordatec.android.timecardbuddyfree", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public Uri generatePNG(String filename, Bitmap bitmap, Context context) {
        try {
            this.filename = filename;
            File file = new File(context.getCacheDir() + File.separator + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);


            // PNG is lossless, so the quality value 90 is ignored.
            bitmap.compress( Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();

            // Unlike the PDF methods, this URI is assembled as a string from a separate provider
            // authority plus the filename.
            return Uri.parse("content://com.dordatec.android.timecardbuddyfree.utility.CachedFileProvider/" + filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Uri generatePDF(String filename, Bitmap bitmap, Context context) {
        try {
            this.filename = filename;
            // Uses portrait letter unless the bitmap is wider than tall; PrintedPdfDocument sizes
            // its page from these attributes.
            PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.NA_LETTER.asPortrait();
            if (bitmap.getWidth() > bitmap.getHeight()) {
                mediaSize = PrintAttributes.MediaSize.NA_LETTER.asLandscape();
            }
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                    .setMediaSize(mediaSize)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
            PdfDocument.Page page = document.startPage(0);
            printBitmapToCanvas(bitmap, page.getCanvas());
            document.finishPage(page);
            // This variant appends .pdf to the given name; the multi-page one does not.
            File file = new File(context.getCacheDir() + File.separator + filename + ".pdf");
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            document.writeTo(fos);
            fos.close();
            document.close();
            return FileProvider.getUriForFile(context, "com.dordatec.android.timecardbuddyfree", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void generateOldPDF(String filename, Bitmap bitmap, Context context, float scale) {
        try {
            this.filename = filename;
            PDFWriter pdfWriter = new PDFWriter(792, 612);

            // Draws a resized copy of the bitmap: scale 0.5 turns 1584x1224 into 792x612, matching
            // the page.
            pdfWriter.addImage(0, 0, 792, 612, Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scale),(int)(bitmap.getHeight()*scale),false));

            File file = new File(context.getCacheDir() + File.separator + filename);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // Encoding as ISO-8859-1 turns each char from 0 to 255 into the single byte of that
            // value.
            fos.write(pdfWriter.asString().getBytes("ISO-8859-1"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openPDF (Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // startActivity throws ActivityNotFoundException when no installed app can view PDFs.
        context.startActivity(intent);
    }


    // Helper function (below) for making a scaled bitmap to fit inside a page
    void printBitmapToCanvas(Bitmap bitmap, Canvas canvas) {
        // CENTER scales uniformly to fit the clip bounds and centers the result. On a 792x612
        // page, a 1584x1224 bitmap is drawn at half size and fills it, while a 612x612 bitmap gets
        // 90 points of margin on each side.
        canvas.setMatrix(matrixFromRects(new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), canvas.getClipBounds()));
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        // Resets to identity so later drawing on this canvas isn't scaled.
        canvas.setMatrix(new Matrix());
    }

    Matrix matrixFromRects(Rect from, Rect to) {
        Matrix transform = new Matrix();
        transform.setRectToRect(new RectF(from), new RectF(to), Matrix.ScaleToFit.CENTER);
        return transform;
    }
}
