/*
 * Contract for any view or screen that can return the cell buttons it holds.
 */
package com.dordatec.android.timecardbuddyfree.ui;

import java.util.Set;

public interface CellContainer {
    Set<CellButton> getCells();
}
