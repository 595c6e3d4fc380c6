package com.dordatec.android.timecardbuddyfree.templates.xmltemplate.pagefragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordatec.android.timecardbuddyfree.templates.xmltemplate.XMLLayoutExtractor;
import com.dordatec.android.timecardbuddyfree.ui.AbstractPageFragment;

/**
 * Generic page: builds the named page from the template XML and wires its cells to the click
 * listener, without filling any values.
 */
public class XMLPageFragment extends AbstractPageFragment {
    // the fragment initialization parameters
    private static final String ARG_VIEW_XML = "view_xml";
    private static final String ARG_PAGE_NAME = "page_name";

    private int viewXML;
    private String pageName;
    private OnFragmentInteractionListener mListener;

    public XMLPageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param viewXML    Parameter 1.
     * @param pageName Parameter 2.
     * @return A new instance of fragment XMLPageFragment.
     */
    public static XMLPageFragment newInstance(int viewXML, String pageName) {
        XMLPageFragment fragment = new XMLPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VIEW_XML, viewXML);
        args.putString(ARG_PAGE_NAME, pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. Without them, viewXML stays 0 and pageName stays null,
        // which are then passed to XMLLayoutExtractor.
        if (getArguments() != null) {
            viewXML = getArguments().getInt(ARG_VIEW_XML);
            pageName = getArguments().getString(ARG_PAGE_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Make XMLSheet
        XMLLayoutExtractor xmlLayoutExtractor = new XMLLayoutExtractor(getContext(), viewXML);
        ViewGroup page;
        page = xmlLayoutExtractor.layoutForPage(pageName);

        mCellHandler.prepCells(page, getCellClickedListener());

        return page;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the detached activity is no longer referenced.
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment to be passed on to the
     * listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
