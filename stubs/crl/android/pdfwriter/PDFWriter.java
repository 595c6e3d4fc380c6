// Stand-in for the PDFWriter of the android-pdfwriter library: writes a one-page PDF that holds the added images.
package crl.android.pdfwriter;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds a single page that holds only images, whereas the library's PDFWriter can also draw text
 * and shapes and add further pages through newPage.
 */
public class PDFWriter {

    private final int mWidth;
    private final int mHeight;
    private final StringBuilder mContent = new StringBuilder();
    private final List<String> mImages = new ArrayList<>();

    public PDFWriter(int pageWidth, int pageHeight) {
        mWidth = pageWidth;
        mHeight = pageHeight;
    }

    /** Draws the bitmap into the rectangle (x, y, w, h), in points from the page's lower left. */
    public void addImage(int x, int y, int w, int h, Bitmap bitmap) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int[] pixels = new int[bw * bh];
        bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);

        // RGB samples, alpha laid over white, deflated and then written as hex so only ASCII is used.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
            for (int p : pixels) {
                int a = p >>> 24;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xFF;
                    out.write((c * a + 255 * (255 - a)) / 255);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : packed.toByteArray()) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        hex.append('>');

        String name = "Im" + (mImages.size() + 1);
        mImages.add("<< /Type /XObject /Subtype /Image /Width " + bw + " /Height " + bh
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter [/ASCIIHexDecode /FlateDecode] /Length "
                + hex.length() + " >>\nstream\n" + hex + "\nendstream");
        mContent.append("q ").append(w).append(" 0 0 ").append(h).append(' ').append(x).append(' ').append(y)
                .append(" cm /").append(name).append(" Do Q\n");
    }

    public String asString() {
        List<String> objects = new ArrayList<>();
        StringBuilder xobjects = new StringBuilder();
        for (int i = 0; i < mImages.size(); i++) {
            xobjects.append("/Im").append(i + 1).append(' ').append(i + 5).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + mWidth + " " + mHeight
                + "] /Resources << /XObject << " + xobjects + ">> >> /Contents 4 0 R >>");
        objects.add("<< /Length " + mContent.length() + " >>\nstream\n" + mContent + "endstream");
        objects.addAll(mImages);

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}
