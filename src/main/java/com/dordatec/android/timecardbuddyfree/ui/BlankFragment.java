/*
 * Supplies an empty placeholder page whose view is a bare TextView made for the host activity,
 * with no text, layout or state.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class BlankFragment extends Fragment 
{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        return new TextView(getActivity());
    }
}
