/*
 * Reads a compiled XML resource with a pull parser and either collects attribute values into maps
 * and lists or builds an Android view tree for one Page element. Each public method opens a new
 * parser on the same resource id, walks events to END_DOCUMENT and closes the parser in finally,
 * so calls do not depend on each other and may come in any order. layoutForPage hands the parser,
 * positioned on a matching Page start tag, to parsePage. parsePage sends field, row, label and
 * header tags to builders that create views and append them to the current ViewGroup. parseRow
 * nests a horizontal LinearLayout and reads until its own end tag.
 */
package com.dordatec.android.timecardbuddyfree.templates.xmltemplate;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordatec.android.timecardbuddyfree.R;
import com.dordatec.android.timecardbuddyfree.ui.CellButton;
import com.dordatec.android.timecardbuddyfree.ui.HeaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one resource id and parses it again for every query; no result is cached between calls.
 */
public class XMLLayoutExtractor {

    Context mContext;
    int resource;

    /**
     * Every public method overwrites this with a newly opened parser and closes it before
     * returning, so the parser opened in the constructor is replaced on the first call.
     */
    XmlResourceParser parser;

    public XMLLayoutExtractor(Context context, int resource) {
        this.mContext = context;
        this.parser = context.getResources().getXml(resource);

        this.resource = resource;
    }


    /**
     * Maps field id to its default attribute for every field element anywhere in the resource.
     * Fields without a default are left out, a repeated id keeps the last value seen, and a
     * missing id is stored under the null key. On a parse or IO error the stack trace is printed
     * and the entries gathered so far are returned.
     */
    public HashMap<String, String> getDefaultValues() {
        HashMap<String, String> defaults = new HashMap<>();

        parser = mContext.getResources().getXml(resource);

        // Iterate over fields in the XML and extract 'default' parameter of
        // form fields. Store in map, keyed by field ID.

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {

                // The event type is checked first because getName() is null for text events, and
                // the short-circuit keeps equals from being called on it.
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().equals("field")) {

                    String id = parser.getAttributeValue(null, "id");
                    String defaultValue = parser.getAttributeValue(null, "default");

                    if(defaultValue != null) {
                        defaults.put(id, defaultValue);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether the loop finished or threw, so the resource parser is always released.
            parser.close();
        }

        return defaults;

    }

    /**
     * Same walk as getDefaultValues but reads the options attribute, so the map holds only fields
     * that declare options; duplicates and errors behave the same way.
     */
    public HashMap<String, String> getTextOptions() {
        HashMap<String, String> textOptions = new HashMap<>();

        parser = mContext.getResources().getXml(resource);

        // Iterate over fields in the XML and extract 'options' parameter of
        // text form fields. Store in map, keyed by field ID.

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().equals("field")) {

                    String id = parser.getAttributeValue(null, "id");
                    String options = parser.getAttributeValue(null, "options");

                    if(options != null) {
                        textOptions.put(id, options);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }

        return textOptions;
    }
    

    /**
     * Lists the id of every Page element in document order; pages without an id are skipped and a
     * repeated id appears more than once.
     */
    public List<String> pages() {

        parser = mContext.getResources().getXml(resource);

        ArrayList<String> pages = new ArrayList<>();

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {

                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().equals("Page")) {

                    String id = parser.getAttributeValue(null, "id");
                    if(id != null) {
                        pages.add(id);
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }

        return pages;
    }

    /**
     * Builds the view tree for the first Page whose id equals pageName. Returns null if no Page
     * matches or if parsing fails first.
     */
    public ViewGroup layoutForPage(String pageName) {

        parser = mContext.getResources().getXml(resource);

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {

                // pageName is the receiver of equals, so a Page with no id attribute simply fails
                // the match.
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && parser.getName().equals("Page")
                        && pageName.equals(parser.getAttributeValue(null, "id"))) {

                    ScrollView scrollView = new ScrollView(mContext);

                    LinearLayout rootLayout = new LinearLayout(mContext);
                    rootLayout.setOrientation(LinearLayout.VERTICAL);
                    scrollView.addView(rootLayout, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

                    // parsePage consumes events up to this Page's end tag, so only this page's
                    // elements are added, and nothing after it is read.
                    parsePage(parser, rootLayout);

                    // Except for Finish layout, return scrollview as the root.
                    if(pageName.equals("Finish")) {
                        // A view can have only one parent, so rootLayout is detached from the
                        // ScrollView before the Finish page returns it alone.
                        scrollView.removeView(rootLayout);
                        return rootLayout;
                    } else {
                        return  scrollView;
                    }
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also runs after the returns above, so the parser is closed once the page is built.
            parser.close();
        }

        return null;
    }

    /**
     * Reads events until the current Page's end tag and adds each recognised element to vg in
     * document order. Tags other than the four handled are ignored, and the end tags of handled
     * elements fall through without effect.
     */
    private void parsePage(XmlPullParser p, ViewGroup vg) throws XmlPullParserException, IOException {

        while (p.next() != XmlPullParser.END_DOCUMENT) {

            if (p.getEventType() == XmlPullParser.END_TAG
                    && p.getName().equals("Page")) {
                return;
            }

            if (p.getEventType() == XmlPullParser.START_TAG) {

                if (p.getName().equals("field")) {

                    parseField(p, vg);
                    continue;
                }
                if (p.getName().equals("row")) {

                    parseRow(p, vg);
                    continue;
                }

                if (p.getName().equals("label")) {

                    parseLabel(p, vg);
                    continue;
                }

                if (p.getName().equals("header")) {

                    parseHeader(p, vg);
                }
            }

        }
    }

    /**
     * Appends a horizontal LinearLayout to targetLayout and fills it with field and label children
     * until the matching row end tag. Header tags inside a row are skipped. The builders read only
     * attributes and do not advance the parser, so each child's end tag is seen and passed over by
     * this loop.
     */
    private void parseRow(XmlPullParser p, ViewGroup targetLayout) throws XmlPullParserException, IOException {

        LinearLayout rowLayout = new LinearLayout(mContext);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        targetLayout.addView(rowLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        while (p.next() != XmlPullParser.END_DOCUMENT) {

            if (p.getEventType() == XmlPullParser.END_TAG
                    && p.getName().equals("row")) {
                return;
            }

            if (p.getEventType() == XmlPullParser.START_TAG) {

                if (p.getName().equals("field")) {

                    // parse a cell-button
                    parseField(p, rowLayout);
                }
                if (p.getName().equals("label")) {

                    // parse a label
                    parseLabel(p, rowLayout);
                }

            }


        }
    }

    /**
     * Creates a CellButton from the field's attributes and adds it to vg with margins and a
     * weight-based width. The parser is left on the start tag for the caller's loop to move past.
     */
    private void parseField(XmlPullParser p, ViewGroup vg) throws XmlPullParserException, IOException {

        String text = p.getAttributeValue(null, "text");
        String idValue = p.getAttributeValue(null, "id");
        String typeValue = p.getAttributeValue(null, "type");
        String weightValue = p.getAttributeValue(null, "weight");
        String defaultValue = p.getAttributeValue(null, "default");
        String disabledAutoFill = p.getAttributeValue(null, "autofillDisabled");

        // weight defaults to 1.0; a non-numeric weight makes parseFloat throw
        // NumberFormatException out of the parse.
        float weight = 1.0f;
        if(weightValue != null) {
            weight = Float.parseFloat(weightValue);
        }

        boolean autofillDisabled = false;
        // Presence alone disables autofill: any value, even "false", sets the flag.
        if(disabledAutoFill != null) {
            autofillDisabled = true;
        }

        // 5 dp converted to pixels and truncated: at density 2.0 each margin is 10 px, at 1.5 it
        // is 7 px.
        int margin = (int) (5
                * mContext.getResources().getDisplayMetrics().density);

        CellButton cb =  new CellButton(mContext, idValue, text, typeValue, autofillDisabled);

        // A weight of exactly 1.0 gives a MATCH_PARENT width. Any other weight uses width 0, so
        // siblings in a horizontal row share space by weight; weights 2 and 1 give about two
        // thirds and one third of the row.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                weight == 1.0f ? ViewGroup.LayoutParams.MATCH_PARENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT);

        llp.weight = weight;
        llp.setMargins(margin, margin, margin, margin);

        // If paragraph type, use a taller value area
        if(typeValue.equals("paragraph")) {
            // Paragraph fields get a 96 dp value area, 192 px at density 2.0, while other types
            // get 32 dp, 64 px at that density; the new params replace both the width and the
            // height of R.id.value.
            int valueHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    96.0f, mContext.getResources().getDisplayMetrics());
            View valueView = cb.findViewById(R.id.value);
            FrameLayout.LayoutParams flp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueHeight);
            valueView.setLayoutParams(flp);
        } else {
            int valueHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    32.0f, mContext.getResources().getDisplayMetrics());
            View valueView = cb.findViewById(R.id.value);
            FrameLayout.LayoutParams flp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, valueHeight);
            valueView.setLayoutParams(flp);
        }

        vg.addView(cb, llp);


    }

    /**
     * Adds a full-width HeaderView carrying the element's id and text, shown at 24 sp in bold on
     * the primary color background.
     */
    private void parseHeader(XmlPullParser p, ViewGroup vg) throws XmlPullParserException, IOException {

        String id = p.getAttributeValue(null, "id");
        String text = p.getAttributeValue(null, "text");

        // Create header view
        HeaderView header = new HeaderView(mContext);

        header.setHeaderID(id);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        header.setText(text);
        header.setTextSize(24);
        header.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        header.setBackgroundColor(mContext.getResources().getColor(R.color.material_primary));

        vg.addView(header, llp);


    }

    /**
     * Adds a plain TextView with the label text, using the same weight and width rule as
     * parseField but no margins.
     */
    private void parseLabel(XmlPullParser p, ViewGroup vg) throws XmlPullParserException, IOException {
        
        String text = p.getAttributeValue(null, "text");
        String weightValue = p.getAttributeValue(null, "weight");

        float weight = 1.0f;
        if(weightValue != null) {
            weight = Float.parseFloat(weightValue);
        }

        TextView tv = new TextView(mContext);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                weight == 1.0f ? ViewGroup.LayoutParams.MATCH_PARENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT);

        llp.weight = weight;

        tv.setText(text);

        vg.addView(tv, llp);
    }

}
