/*
 * Holds no state; both constructors, including the copy constructor, do nothing.
 */
package com.dordatec.android.timecardbuddyfree.data;

public class TimecardSettings {
	
	public TimecardSettings (TimecardSettings src) {
	}
	public TimecardSettings() {
	}
}
