/*
 * Names where a field value came from: timecard, autofill or defaults.
 */
package com.dordatec.android.timecardbuddyfree.data;

public enum ValueSource {
SOURCE_TIMECARD,
SOURCE_AUTOFILL,
SOURCE_DEFAULT,
};
