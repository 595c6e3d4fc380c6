/*
 * Collects the CellButtons and HeaderViews in a view tree and then routes updates to them by ID.
 * prepCells must run first: it replaces both maps, gathers the views breadth-first and gives every
 * indexed cell the same click listener. setAutofill, setDominantSource and updateCell dereference
 * the lookup directly, so an unknown ID throws NullPointerException. The lookup getters return
 * null instead, and setCellBitmap does nothing.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.dordatec.android.timecardbuddyfree.data.ValueSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Container and manager for preparing views that will utilize CellButtons
 */
public class CellHandler {

    /**
     * Keys are the cells' fieldIDs. If two cells share an ID, the one found later in the traversal
     * replaces the earlier one, so only that cell gets the listener.
     */
    HashMap<String, CellButton> cells = new HashMap<>();
    HashMap<String, HeaderView> headers = new HashMap<>();

    public void prepCells(View parent, View.OnClickListener cellButtonClickHandler){
        // Fresh maps keep views from a previously prepared tree from lingering.
        cells = new HashMap<>();
        headers = new HashMap<>();
        getAllCells(parent);
        setCellListeners(cellButtonClickHandler);
    }

    void getAllCells(View parent) {

        List<View> allViews = getAllChildren(parent);
        for (View v : allViews) {
            if (v instanceof CellButton){
                CellButton cell = (CellButton) v;
                cells.put(cell.fieldID,cell);
            }
            if (v instanceof HeaderView){
                HeaderView header = (HeaderView) v;
                headers.put(header.getHeaderID(),header);
            }
        }
    }

    private List<View> getAllChildren(View v) {

        // The result includes the starting view itself, followed by its descendants in
        // breadth-first order.
        List<View> visited    = new ArrayList<View>();
        List<View> unvisited = new ArrayList<View>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            View child = unvisited.remove(0);
            visited.add(child);
            // Views that are not groups are leaves: they are recorded but not expanded.
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i=0; i<childCount; i++) unvisited.add(group.getChildAt(i));
        }

        return visited;
    }

    void setCellListeners(View.OnClickListener handler){

        for (CellButton cell : cells.values()) {
            cell.setOnClickListener(handler);
        }
    }

    public void setAutofill(String cellID, boolean b){

        cells.get(cellID).setAutofill(b);
    }

    public void setDominantSource(String cellID, ValueSource source){

        cells.get(cellID).setDominant(source);
    }

    public void setAutofillMode(boolean b){
        for (CellButton cell : cells.values()) {
            cell.setAutofillMode(b);
        }
    }

    public void updateCell(String cellID, String value){

        cells.get(cellID).setValue(value);
    }

    public List<String> getIDs(){
        // Returns a copy of the keys, so changing the list leaves the map untouched. The order
        // follows the HashMap and is unspecified.
        return new ArrayList<String>(cells.keySet());
    }

    public CellButton cellForID(String idKey){
        return cells.get(idKey);
    }

    public HeaderView headerForID(String idKey){
        return headers.get(idKey);
    }

    public void setCellBitmap(Bitmap b, String fieldID){
        if(cells == null){
            return;
        }

        CellButton cell = cells.get(fieldID);
        if(cell != null) {
            cell.setBitmap(b);
            // postInvalidate can be called from any thread, and it schedules the redraw that
            // paints the new bitmap.
            cell.postInvalidate();
        }
    }
}
