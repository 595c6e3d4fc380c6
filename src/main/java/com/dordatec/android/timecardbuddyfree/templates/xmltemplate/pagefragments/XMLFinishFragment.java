/*
 * Shows the last page of an XML-template timecard: signature cells, a send button, and a PDF or
 * PNG preview of the finished timecard. onCreate gets the shared databases, the change controller
 * and the current timecard, and onCreateView builds the page from the layout, fills its cells and
 * wires the buttons. Tapping a signature cell opens SignatureActivity with a request code tied to
 * that slot. onActivityResult saves the returned bitmap through the change controller and shows it
 * in the matching cell. Tapping send may first show an interstitial ad, then renders the timecard
 * and opens the preview.
 */
package com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordatec.android.timecardbuddyfree.PreviewActivity;
import com.dordatec.android.timecardbuddyfree.SignatureActivity;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.v2.Defaults;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.BitmapGenerator;
import com.dordatec.android.timecardbuddyfree.renderer.PDFGenerator;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLLayoutExtractor;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

public class XMLFinishFragment extends XMLPageFragment {
    // the fragment initialization parameters
    private static final String ARG_VIEW_XML = "view_xml";
    private static final String ARG_PAGE_NAME = "page_name";

    /**
     * Layout resource passed to XMLLayoutExtractor; pageName picks the page within it. Both keep
     * their defaults (0 and null) when the fragment has no arguments.
     */
    private int viewXML;
    private String pageName;

    ChangeController changeController;
    AppDatabase appDatabase;
    TimecardDatabaseV2 timecardDatabase;

    /**
     * Read once in onCreate and used only by showSignatureBitmaps; onActivityResult and
     * showPreview ask appDatabase for the current timecard again on each call.
     */
    Timecard currentTimecard;


    public void pageWillAppear() {
        super.pageWillAppear();
    }

    public XMLFinishFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param viewXML    Parameter 1.
     * @param pageName Parameter 2.
     * @return A new instance of fragment XMLFinishFragment.
     */
    public static XMLFinishFragment newInstance(int viewXML, String pageName) {
        XMLFinishFragment fragment = new XMLFinishFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_XML, viewXML);
        args.putString(ARG_PAGE_NAME, pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared objects are fetched before showSignatureBitmaps runs, because it reads from
        // timecardDatabase and currentTimecard.
        changeController =  Shared.instance.changeController;
        appDatabase = AppDatabase.sharedInstance();
        timecardDatabase = Shared.instance.timecardDatabase;
        currentTimecard = appDatabase.getCurrentTimecard();

        showSignatureBitmaps();


        if (getArguments() != null) {
            viewXML = getArguments().getInt(ARG_VIEW_XML);
            pageName = getArguments().getString(ARG_PAGE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("PRE Extract: "+pageName);
        // Make XMLSheet
        XMLLayoutExtractor xmlLayoutExtractor = new XMLLayoutExtractor(getContext(), viewXML);
        ViewGroup page;
        page = xmlLayoutExtractor.layoutForPage(pageName);

        // setupListeners and showSignatureBitmaps reach cells through mCellHandler, which gets
        // this page from prepCells, so both calls come after this line.
        mCellHandler.prepCells(page, getCellClickedListener());

        // Populate values
        fillCells();

        setupListeners(page);

        showSignatureBitmaps();


        System.out.println("POST Extract: "+pageName);


        return page;
    }


    /**
     * Loads slots 1 to 4 for the cached timecard and puts each into the cell "signatureN" with the
     * same number, so slot 3 goes to "signature3".
     */
    void showSignatureBitmaps() {
        Bitmap bmp;

        bmp = timecardDatabase.signatureForTimecard(currentTimecard, 1);
        mCellHandler.setCellBitmap(bmp, "signature1");

        bmp = timecardDatabase.signatureForTimecard(currentTimecard, 2);
        mCellHandler.setCellBitmap(bmp, "signature2");

        bmp = timecardDatabase.signatureForTimecard(currentTimecard, 3);
        mCellHandler.setCellBitmap(bmp, "signature3");

        bmp = timecardDatabase.signatureForTimecard(currentTimecard, 4);
        mCellHandler.setCellBitmap(bmp, "signature4");

    }

    /**
     * The send, signature1 and signature2 cells are used without a null check, so the layout must
     * contain them. signature3 and signature4 are optional. In autofillMode, taps on signature
     * cells do nothing. Each signature cell's request code is 10000 plus its slot.
     */
    void setupListeners(View view) {

        CellButton button = mCellHandler.cellForID("send");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPreviewWithAd();
            }
        });

        CellButton sig1 = mCellHandler.cellForID("signature1");
        sig1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!autofillMode) {
                    showSignature(10001);
                }
            }
        });

        CellButton sig2 = mCellHandler.cellForID("signature2");
        sig2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!autofillMode) {
                    showSignature(10002);
                }
            }
        });

        CellButton sig3 = mCellHandler.cellForID("signature3");
        if (sig3 != null) {
            sig3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!autofillMode) {
                        showSignature(10003);
                    }
                }
            });
        }


        CellButton sig4 = mCellHandler.cellForID("signature4");
        if (sig4 != null) {
            sig4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!autofillMode) {
                        showSignature(10004);
                    }
                }
            });
        }
    }

    /**
     * The code comes back as requestCode in onActivityResult, which uses it to pick the signature
     * slot. The intent is built from getActivity(), so the fragment must be attached.
     */
    private void showSignature(int code) {
        // Launch Signature Activity
        // Wait for OK, and get signature bitmap, save it via changeController

        Intent intent = SignatureActivity.newIntent(getActivity());
        startActivityForResult(intent, code);

    }

    /**
     * With no ad required, the preview opens at once. Otherwise it is passed to showInterstitial
     * as a Runnable instead of being started here.
     */
    void showPreviewWithAd() {

        System.out.println("AD TIME????");

        if (!AdFreeIAP.sharedInstance().adRequired()) {
            showPreview();
        } else {

            Runnable r = new Runnable() {
                @Override
                public void run() {

                    showPreview();

                }
            };

            AdFreeIAP.sharedInstance().showInterstitial(r);

        }
    }

    /**
     * Draws the current timecard into one bitmap, using the current defaults and the template for
     * the timecard's type. The bitmap is then turned into a PDF or a PNG, depending on the
     * platform level.
     */
    void showPreview() {


        Timecard timecard = appDatabase.getCurrentTimecard();
        Defaults defaults = appDatabase.getCurrentDefaults();

        Bitmap bitmap = BitmapGenerator.drawPage(timecard, defaults,
                TemplateProvider.getInstance().getTemplate(timecard.getType()), getContext());

        MonthDayYear wk = timecard.getWeekEnding();

        String fname;

        String empname = timecard.getEmployeeName();

        // With a week ending, the title is the employee name, a colon, then month-day-year joined
        // by hyphens. Without one, an employee name "Crew" gives "Crew Timecard".
        if (wk != null) {
            fname = empname
                    +": "+wk.month+"-"+wk.day+"-"+wk.year;
        } else {
            fname = empname
                    +" Timecard";
        }


        Intent intent;

        // Above Honeycomb, the PDF is opened by any app that handles ACTION_VIEW for
        // application/pdf. FLAG_GRANT_READ_URI_PERMISSION lets that app read the generated URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

            PDFGenerator pdfGenerator = new PDFGenerator();
            Uri uri = pdfGenerator.generatePDF(fname, bitmap, getActivity());

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");

            // Sent only on the PDF path, just before the viewer starts.
            ObserverCenter.sharedInstance().postNotification("signatures_consumed", null);
            startActivity(intent);
        } else {

            // On older platforms, the bitmap is written to the fixed file "preview_cache.png", and
            // PreviewActivity is opened with the title.
            PDFGenerator pdfGenerator = new PDFGenerator();
            pdfGenerator.generatePNG("preview_cache.png", bitmap, getActivity());

            intent = PreviewActivity.newIntent(getActivity(), fname, true);

            startActivity(intent);
        }
    }

    /**
     * Maps request codes 10001 to 10004 to signature slots 1 to 4. For example, 10003 stores the
     * bitmap as slot 3 of the current timecard and shows it in "signature3". Other request codes
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        byte [] signatureBytes;

        // do nothing if no data responded
        if (data == null)
            return;


        if (requestCode == 10001 ||
                requestCode == 10002 ||
                requestCode == 10003 ||
                requestCode == 10004
                ) {

            // Load Bitmap(s) from data
            signatureBytes = data.getByteArrayExtra("bitmap");
            // The bytes arrive under the extra "bitmap" and are decoded in full, from offset 0 to
            // the array length.
            Bitmap bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);

            if (requestCode == 10001) {
                changeController.signatureChanged(
                        appDatabase.getCurrentTimecard(), bitmap, 1, true);
                mCellHandler.setCellBitmap(bitmap, "signature1");
            }

            if (requestCode == 10002) {
                changeController.signatureChanged(
                        appDatabase.getCurrentTimecard(), bitmap, 2, true);
                mCellHandler.setCellBitmap(bitmap, "signature2");
            }

            if (requestCode == 10003) {
                changeController.signatureChanged(
                        appDatabase.getCurrentTimecard(), bitmap, 3, true);
                mCellHandler.setCellBitmap(bitmap, "signature3");
            }

            if (requestCode == 10004) {
                changeController.signatureChanged(
                        appDatabase.getCurrentTimecard(), bitmap, 4, true);
                mCellHandler.setCellBitmap(bitmap, "signature4");
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void fillCells() {
        super.fillCells();
    }
}
