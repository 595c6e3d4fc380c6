/*
 * Shows the FINISH page of the cheat sheet as a table: a "Defaults" header row, then one row per
 * card in the current group, each with a shortened name, two signature cells and an OK toggle.
 * Tapping a signature cell records the card in `current` and starts the signature screen.
 * onActivityResult stores the returned image through ChangeController, then rebuilds the table.
 * "SEND ALL" keeps only the cards flagged OK, draws each on its template, and opens one PDF of all
 * pages, or an email intent when SDK_INT is not above HONEYCOMB. Each rebuild rereads the group
 * from AppDatabase, so rows follow the database rather than a cached list.
 */
package com.dordatec.android.timecardbuddyfree.ui.cheatsheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dordatec.android.timecardbuddyfree.EmailGenerator;
import com.dordatec.android.timecardbuddyfree.PreviewActivity;
import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.SignatureActivity;
import com.dordatec.android.timecardbuddyfree.adfreeiap.AdFreeIAP;
import com.dordatec.android.timecardbuddyfree.data.AppDatabase;
import com.dordatec.android.timecardbuddyfree.data.Timecard;
import com.dordatec.android.timecardbuddyfree.data.TimecardGroup;
import com.dordatec.android.timecardbuddyfree.data.v2.TimecardDatabaseV2;
import com.dordatec.android.timecardbuddyfree.export.ExportUI;
import com.dordatec.android.timecardbuddyfree.global.ChangeController;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;
import com.dordatec.android.timecardbuddyfree.global.Shared;
import com.dordatec.android.timecardbuddyfree.renderer.BitmapGenerator;
import com.dordatec.android.timecardbuddyfree.renderer.PDFGenerator;
import com.dordatec.android.timecardbuddyfree.templates.TemplateProvider;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.utility.MonthDayYear;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CheatFinishFragment extends Fragment implements Observer {
    /**
     * Key under which onCreate reads mDay from the arguments; newInstance puts nothing under it.
     */
    private static final String ARG_DAY = "param1";
    /**
     * Set when the send button is tapped; sendAll uses it only if getActivity() returns null by
     * the time it runs, as can happen after an interstitial.
     */
    Context context;
    ChangeController changeController;
    AppDatabase appDatabase;
    TimecardDatabaseV2 timecardDatabase;

    TableLayout mTableLayout;
    Timecard currentTimecard;
    /**
     * Per-card OK flags by card id; a card with no entry counts as OK (see getConfirm).
     */
    HashMap<Long, Boolean> oks = new HashMap<>();

    /**
     * Card whose cell was last tapped; onActivityResult applies the returned signature to it, so
     * it must be set before the signature screen starts. Its id is kept across a recreation.
     */
    Timecard current = null;

    private Calendar mDay;
    private TimecardGroup group;

    /**
     * Refilled on every sendAll with the OK-flagged cards, in group order.
     */
    ArrayList<Timecard> sendCards;

    public CheatFinishFragment() {
    }

    public static CheatFinishFragment newInstance() {
        CheatFinishFragment fragment = new CheatFinishFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDay = (Calendar) getArguments().getSerializable(ARG_DAY);
        }

        changeController = Shared.instance.changeController;
        appDatabase = AppDatabase.sharedInstance();
        timecardDatabase = Shared.instance.timecardDatabase;
        currentTimecard = appDatabase.getCurrentTimecard();
        if (savedInstanceState != null && savedInstanceState.containsKey("current")) {
            // The card is fetched again by id, so after a restore it reflects the database at that
            // moment.
            current = timecardDatabase.getTimecard(savedInstanceState.getLong("current"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (current != null) {
            outState.putLong("current", current.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cheat_finish, container, false);

        mTableLayout = view.findViewById(R.id.table);

        group = appDatabase.getCurrentGroup();

        ImageButton settings = view.findViewById(R.id.settingsButton);
        settings.setOnClickListener(v -> ObserverCenter.sharedInstance().postNotification("open_settings", CheatFinishFragment.this));

        ImageButton export = view.findViewById(R.id.exportButton);
        export.setOnClickListener(v -> ExportUI.showExport(getActivity(),true));

        //BUTTON TO SEND ALL
        Button send = view.findViewById(R.id.send);
        send.setText("SEND ALL");

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context = getActivity();
                sendAllWithAd();
            }
        });

        // Rebuilds the table when a "drive_update" notification is posted, until the view is
        // destroyed.
        ObserverCenter.sharedInstance().addObserver("drive_update", this);

        // Every card in the group is reset to OK whenever the view is created, so earlier toggles
        // do not survive a view recreation.
        for (Timecard timecard : group) {
            oks.put(timecard.getId(),true);
        }

        populateList();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverCenter.sharedInstance().removeObserver("drive_update", this);
    }

    /**
     * Rebuilds the whole table: the "Defaults" header row first, then one row per card in group
     * order, as the database holds the group now.
     */
    void populateList () {
        group = appDatabase.getCurrentGroup();
        mTableLayout.removeAllViews();
        mTableLayout.addView(makeBlankRow());
        for (Timecard timecard : group) {

            mTableLayout.addView(makeRow(timecard));
        }
    }

    /**
     * Returns the stored flag, or true for a card with no entry, such as one added to the group
     * after the view was created.
     */
    boolean getConfirm (Timecard timecard) {
        if (oks.containsKey(timecard.getId())) {
            return oks.get(timecard.getId());
        }
        return true;
    }

    void setConfirm (Timecard timecard, boolean confirmed) {
        System.out.println("CHANGING OK: " + confirmed);
        oks.put(timecard.getId(), confirmed);
    }

    TableRow makeLabelRow () {
        return (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.cheat_sheet_finish_labels, null);
    }

    /**
     * Builds the header row with the same layout as a card row. The three non-name cells get the
     * disabled style, and no click listeners are set on any cell here.
     */
    TableRow makeBlankRow () {
        TableRow tr = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.cheat_sheet_finish_item, null);

        final CellButton name = tr.findViewById(R.id.name);
        CellButton signature1 = tr.findViewById(R.id.signature1);
        CellButton signature2 = tr.findViewById(R.id.signature2);
        CellButton confirm = tr.findViewById(R.id.confirm);

        //VALUES
        name.setValue("Defaults");

        name.setBackgroundResource(R.drawable.material_border_autofill_mode);
        signature1.setBackgroundResource(R.drawable.material_border_autofill_disabled);
        signature2.setBackgroundResource(R.drawable.material_border_autofill_disabled);
        confirm.setBackgroundResource(R.drawable.material_border_autofill_disabled);

        return tr;
    }

    /**
     * Builds one card row. For example, "Ann Marie Lee" is shown as "A. Marie". The signature
     * cells show the stored slot 1 and slot 2 bitmaps, and the OK cell shows the flag from
     * getConfirm.
     */
    TableRow makeRow (final Timecard timecard) {
        TableRow toReturn = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.cheat_sheet_finish_item, null);

        final CellButton name = toReturn.findViewById(R.id.name);
        CellButton signature1 = toReturn.findViewById(R.id.signature1);
        CellButton signature2 = toReturn.findViewById(R.id.signature2);
        CellButton confirm = toReturn.findViewById(R.id.confirm);

        String nameField = timecard.getEmployeeName();
        // Shortens "First Last Rest" (spaces around it aside) to "F. Last"; a single word or a
        // null name is shown unchanged.
        if (nameField != null && nameField.contains(" ") && nameField.trim().split(" ").length > 1) {
            String first = nameField.trim().split(" ")[0];
            String last = nameField.trim().split(" ")[1];
            nameField = first.substring(0,1) + ". " + last;
        }

        //VALUES

        fillNameButton(name, timecard, "name", nameField, "Name");

        //SIGNATURES
        fillSignature(signature1, timecard, timecardDatabase.signatureForTimecard(timecard, 1), 10001);
        fillSignature(signature2, timecard, timecardDatabase.signatureForTimecard(timecard, 2), 10002);

        //CONFIRM
        fillConfirm(confirm, timecard, getConfirm(timecard));

        return toReturn;
    }

    /**
     * Shows "OK" or an empty cell. A tap flips the card's flag and rebuilds the whole table so the
     * new value is drawn.
     */
    void fillConfirm(final CellButton confirm, final Timecard card, boolean isOk) {
        confirm.setValue(isOk? "OK" : "");

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = card;
                setConfirm(card, !getConfirm(card));
                populateList();
            }
        });
    }

    /**
     * Sets `current` before starting the signature screen, because the result handler writes to
     * whichever card `current` holds when the result arrives.
     */
    void fillSignature (final CellButton button, final Timecard card, final Bitmap bitmap, final int request_code) {
        button.setBitmap(bitmap);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current = card;
                showSignature(request_code);
            }
        });
    }

    /**
     * The given value is shown as is; the card is looked up again by id on each press, so the
     * latest stored copy is used.
     */
    void fillNameButton (final CellButton button, final Timecard card, final String fieldKey, final String value, final String placeholder) {
        button.setValue(value);
        button.setBackgroundResource(R.color.material_primary_light);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes this card, as the database holds it, the app's current timecard and tells observers through
                // "timecard_changed".
                appDatabase.setCurrentTimecard(timecardDatabase.getTimecard(card.getId()));
                ObserverCenter.sharedInstance().postNotification("timecard_changed", null);
            }
        });
        // A long press previews the card drawn on its template; the preview's title comes from
        // the current timecard.
        button.setOnLongClickListener(v -> {
            Timecard stored = timecardDatabase.getTimecard(card.getId());
            appDatabase.setCurrentTimecard(stored);
            showPreviewWithAd(stored);
            return true;
        });
    }


    /**
     * The result returns to onActivityResult with the same code, which selects the signature slot.
     */
    private void showSignature (int code) {
        Intent intent = SignatureActivity.newIntent(getActivity());
        startActivityForResult(intent, code);
    }

    /**
     * When an ad is required, the preview opens only from the interstitial's completion callback.
     */
    void showPreviewWithAd (final Timecard card) {
        System.out.println("AD TIME????");
        if (!AdFreeIAP.sharedInstance().adRequired()) {
            showPreview(card);
        } else {
            AdFreeIAP.sharedInstance().showInterstitial(new Runnable() {
                @Override
                public void run() {
                    showPreview(card);
                }
            });
        }
    }

    /**
     * Draws the card on its template with its defaults and writes the image to "preview_cache.png"
     * for PreviewActivity. The long press has just made this card current, so the title reads
     * "name month-day-year", or "name Timecard" when there is no week ending.
     */
    void showPreview (Timecard card) {
        Bitmap fullBitmap = BitmapGenerator.drawPage(card, Shared.instance.timecardDatabase.defaultsForTimecard(card), TemplateProvider.getInstance().getTemplate(card.getType()), getContext());

        String employee = appDatabase.getCurrentTimecard().getEmployeeName();
        MonthDayYear weekEnding = appDatabase.getCurrentTimecard().getWeekEnding();
        String title;

        if (weekEnding != null) {
            title = employee + " " + weekEnding.month + "-" + weekEnding.day + "-" + weekEnding.year;
        } else {
            title = employee + " " + "Timecard";
        }

        PDFGenerator pdfGenerator = new PDFGenerator();
        pdfGenerator.generatePNG("preview_cache.png", fullBitmap, getActivity());
        Intent previewIntent = PreviewActivity.newIntent(getActivity(), title, false);
        startActivityForResult(previewIntent, PreviewActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results return here without rebuilding the table.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == PreviewActivity.REQUEST_CODE) {
            // The card may have changed while previewed, so the rows are redrawn.
            populateList();
        }

        if (requestCode == 10001 || requestCode == 10002) {
            if (data == null) {
                return;
            }

            // The signature arrives as encoded bytes under the "bitmap" extra and is decoded
            // before being stored.
            byte[] bytes = data.getByteArrayExtra("bitmap");
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            if (requestCode == 10001) { //first signature
                changeController.signatureChanged(current, bitmap,1, true);
                populateList();
            }
            if (requestCode == 10002) { //second signature
                changeController.signatureChanged(current, bitmap,2, true);
                populateList();
            }
        }
    }

    /**
     * When an ad is required, sending starts only from the interstitial's completion callback.
     */
    void sendAllWithAd () {
        System.out.println("AD TIME????");
        if (!AdFreeIAP.sharedInstance().adRequired()) {
            sendAll();
        } else {
            AdFreeIAP.sharedInstance().showInterstitial(new Runnable() {
                @Override
                public void run() {
                    sendAll();
                }
            });
        }
    }

    /**
     * Gathers the OK cards and hands them off, as a PDF viewer intent or as an email chooser.
     */
    void sendAll () {
        Context ctx = getActivity();
        if (ctx == null) {
            ctx = context;
        }
        group = appDatabase.getCurrentGroup();
        sendCards = new ArrayList<>();

        for (Timecard card : group) {
            if (getConfirm(card)) {
                sendCards.add(card);
            }
        }

        // With nothing flagged OK, only a toast is shown, and only if the fragment still has an
        // activity.
        if (sendCards.isEmpty()) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Select OK for at least one timecard", Toast.LENGTH_LONG).show();

            return;
        }

        PDFGenerator generator = new PDFGenerator();
        MonthDayYear weekEnding = group.getWeekEnding();

        // The subject comes from the group's week ending, as "Timecards month-day-year". It also
        // names the PDF, with ".pdf" appended.
        String emailSubject = "Timecards " + weekEnding.month + "-" + weekEnding.day + "-" + weekEnding.year;

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Each OK card adds one page, in group order, so three OK cards give a three-page PDF.
            for (Timecard card : sendCards) {
                Bitmap page = BitmapGenerator.drawPage(card, Shared.instance.timecardDatabase.defaultsForTimecard(card), TemplateProvider.getInstance().getTemplate(card.getType()), ctx);
                generator.addPage(page);
            }

            Intent emailIntent = new Intent(Intent.ACTION_VIEW);

            // The viewer is granted read access to the generated PDF's URI through this flag.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;

            uri = generator.generatePDF(emailSubject + ".pdf", ctx);
            emailIntent.setDataAndType(uri, "application/pdf");
            ctx.startActivity(emailIntent);

        } else {

            // On older platforms the OK cards go to EmailGenerator instead of a PDF viewer.
            EmailGenerator emailGenerator = new EmailGenerator();

            emailGenerator.setSubject(emailSubject);
            emailGenerator.setCards(sendCards);
            emailGenerator.setContext(getActivity());

            Intent intent = emailGenerator.getEmailIntent();

            Intent chooser = Intent.createChooser(intent, "");
            // The chooser starts only if some activity can handle the email intent. Its result
            // code, 12345, is not one that onActivityResult acts on.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(chooser, 12345);
            }
        }

    }

    @Override
    public void update(Observable observable, Object o) {
        ObserverCenter.Observable ob = (ObserverCenter.Observable)observable;

        if (ob.getNotification().equals("drive_update")) {
            // post queues the rebuild on the table's UI thread instead of touching views inside
            // the notification callback.
            mTableLayout.post(new Runnable() {
                @Override
                public void run() {
                    populateList();
                }
            });
        }
    }
}
