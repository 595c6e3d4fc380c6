/*
 * Marks a Timecard that can also be written with Java serialization.
 */
package com.dordatec.android.timecardbuddyfree.data;

import java.io.Serializable;

public interface ConcreteTimecard extends Timecard, Serializable {
}
