/*
 * Passes text values through unchanged, both into storage and out for display.
 */
package com.dordatec.android.timecardbuddyfree.data.typeparsers;

public class TextParser implements TypeParser{

	@Override
	public String inputToStored(String input) {
		return input;
	}
	@Override
	public String storedToOutput(String stored) {
		return stored;
	}

}
