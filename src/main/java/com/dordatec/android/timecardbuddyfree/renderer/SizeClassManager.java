/*
 * Keeps the smallest size reported per size class and ignores a null class, so fields sharing a
 * class can use one size that fits each.
 */
package com.dordatec.android.timecardbuddyfree.renderer;

import java.util.HashMap;

public class SizeClassManager {
    HashMap<String, Integer> sizeMap = new HashMap<>();

    public void putSize (String sizeClass, Integer size) {
        if (sizeClass == null) {return;}
        Integer oldsize = sizeMap.get(sizeClass);
        if (oldsize == null || oldsize > size) {
            sizeMap.put(sizeClass, size);
        }
    }

    public Integer getSize (String sizeClass) {
        return sizeMap.get(sizeClass);
    }
}
