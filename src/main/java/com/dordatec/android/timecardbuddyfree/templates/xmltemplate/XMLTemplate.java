/*
 * Builds a timecard template from a bitmap path in the assets folder, a plot XML resource and a
 * view XML resource. The constructor parses both resources once with XMLLayoutExtractor, taking
 * field defaults from the view XML and text options from the plot XML, and the getters return
 * those stored maps. hasDailyPage parses the view XML again on every call.
 */
package com.dordatec.android.timecardbuddyfree.templates.xmltemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordatec.android.timecardbuddyfree.templates.AbstractFieldParser;
import com.dordatec.android.timecardbuddyfree.templates.DefaultTimecardTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XMLTemplate extends DefaultTimecardTemplate {

    String bitmapFile;
    int viewXML;
    int plotXML;
    Context context;
    HashMap<String, String> defaultValues;
    HashMap<String, String> textOptions;


    public XMLTemplate(final Context context, String bitmapFile, final int plotXML, int viewXML) {
        this.context = context;
        this.bitmapFile = bitmapFile;
        this.plotXML = plotXML;
        this.viewXML = viewXML;

        // Each request opens a new parser at the start of the plot XML, so every parse begins from
        // the top.
        fieldParser = new AbstractFieldParser() {
            @Override
            protected XmlPullParser getParserForResource() {
                return context.getResources().getXml(plotXML);
            }
        };

        XMLLayoutExtractor viewExtractor = new XMLLayoutExtractor(context, viewXML);
        defaultValues = viewExtractor.getDefaultValues();

        XMLLayoutExtractor plotExtractor = new XMLLayoutExtractor(context, plotXML);
        textOptions = plotExtractor.getTextOptions();
    }

    @Override
    public Bitmap getBitmap() {
        // bitmapFile is a path inside the assets folder. Returns null if it cannot be opened.
        try (InputStream stream = context.getAssets().open(bitmapFile)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Map<String, String> defaultValues() {
        return defaultValues;
    }
    @Override
    public Map<String, String> textOptions() {return textOptions;}

    @Override
    public boolean hasDailyPage() {
        XMLLayoutExtractor viewExtractor = new XMLLayoutExtractor(context, viewXML);
        List<String> pages = viewExtractor.pages();
        // True only if some Page in the view XML has an id of exactly Daily.
        return pages.contains("Daily");
    }
}
