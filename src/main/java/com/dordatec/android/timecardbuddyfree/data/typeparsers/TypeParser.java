/*
 * Converts field values from typed input to stored form, and from stored form to display.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

public interface TypeParser {
    public String inputToStored(String input);
    public String storedToOutput(String stored);
}
