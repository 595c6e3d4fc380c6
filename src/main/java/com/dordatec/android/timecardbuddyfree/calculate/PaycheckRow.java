/*
 * Holds one paycheck line: a name, a rate and quantity, and an optional fixed total that overrides
 * rate times quantity.
 */
package com.dordatec.android.timecardbuddyfree.calculate;

public class PaycheckRow {

	public String name;
	public float rate = 0f;
	public float qty = 0f;
	public float total = 0f;

	public PaycheckRow() {
		super();
	}

	/**
	 * A total below 0.00001, including zero or negative, falls back to rate times qty.
	 */
	public float total() {
		if (total >= 0.00001f) {
			return total;
		} else {
			return rate * qty;
		}
	}

	public float qty() {
		return qty;
	}

	/**
	 * Near-zero qty and rate print blank rather than as zero.
	 */
	public String qtyString() {
		if (qty < 0.00001f)
			return "";
		return String.format("%.1f", qty);
	}

	public String rateString() {
		if (rate < 0.00001f)
			return "";
		return String.format("%.4f", rate);
	}

	public String totalString() {
		return String.format("%.2f", total());
	}

}
