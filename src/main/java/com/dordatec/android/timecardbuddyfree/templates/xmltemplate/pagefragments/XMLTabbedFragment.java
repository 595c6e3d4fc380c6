/*
 * Builds the tab pages of an XML template. Each page name read from the layout becomes one page
 * fragment. newInstance stores the layout resource and TemplateType both in fields and in the
 * arguments, and onCreate reads them back from the arguments. setupPages fills pageNames and pages
 * in parallel, so index i of each list refers to the same page.
 */
package com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments;

import android.os.Bundle;

import com.dordatec.android.timecardbuddyfree.templates.TemplateType;
import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLLayoutExtractor;
import com.dordatec.android.timecardbuddyfree.ui.AbstractTabbedFragment;

import java.util.ArrayList;

public class XMLTabbedFragment extends AbstractTabbedFragment {
    // the fragment initialization parameters
    private static final String ARG_VIEW_XML = "view_xml";
    private static final String ARG_TYPE = "template_type";

    protected int viewXML;
    TemplateType type;

    public static XMLTabbedFragment newInstance(TemplateType templateType, int viewXML) {
        XMLTabbedFragment frag = new XMLTabbedFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_XML, viewXML);
        // TemplateType is stored with putSerializable, so it must be Serializable.
        args.putSerializable(ARG_TYPE, templateType);
        frag.viewXML = viewXML;
        frag.type = templateType;

        frag.setArguments(args);
        return frag;
    }

    /**
     * A fragment the system recreates (after a rotation or a process restore) gets its layout and
     * type back from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so instances must come from newInstance.
        viewXML = getArguments().getInt(ARG_VIEW_XML);
        type = (TemplateType) getArguments().getSerializable(ARG_TYPE);
    }

    @Override
    public TemplateType getTemplateType() {
        return type;
    }

    @Override
    public void setupPages() {
        pages = new ArrayList<>();
        pageNames = new ArrayList<>();

        XMLLayoutExtractor layoutExtractor = new XMLLayoutExtractor(getContext(), viewXML);

        // Pages are added in the order pages() returns them. Names match exactly and
        // case-sensitively. For example, "Daily" and "Notes" become an XMLDailyFragment and a
        // generic XMLPageFragment for "Notes".
        for (String pageName : layoutExtractor.pages()) {
            System.out.println("Loading PAGE: " + pageName);

            pageNames.add(pageName);

            if (pageName.equals("Daily")) {
                pages.add(XMLDailyFragment.newInstance(viewXML, "Daily"));
            } else if (pageName.equals("Finish")){
                pages.add(XMLFinishFragment.newInstance(viewXML, "Finish"));
            } else if (pageName.equals("Paycheck")){
                pages.add(XMLPaycheckFragment.newInstance(viewXML, "Paycheck"));
            } else {
                pages.add(XMLPageFragment.newInstance(viewXML, pageName));
            }
        }

    }

}
