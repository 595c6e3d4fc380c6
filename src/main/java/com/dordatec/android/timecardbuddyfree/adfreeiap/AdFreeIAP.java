package com.dordatec.android.timecardbuddyfree.adfreeiap;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.dordatec.android.timecardbuddyfree.global.ObserverCenter;

/**
 * The ad-free purchase. Ads are required until the billing service reports the purchase; each
 * answer is posted as "ad_free".
 */
public class AdFreeIAP {

	static final String AD_FREE = "ad_free";

	private static AdFreeIAP ourInstance = new AdFreeIAP();
	public static AdFreeIAP sharedInstance() { return ourInstance; }

	BillingClient billingClient = new BillingClient();
	boolean purchased = false;

	BillingClient.PurchasesListener listener = new BillingClient.PurchasesListener() {
		@Override
		public void onPurchasesResult(boolean owned) {
			purchased = owned;
			ObserverCenter.sharedInstance().postNotification("ad_free", null);
		}
	};

	public void init() {
		billingClient.queryPurchases(AD_FREE, listener);
	}

	public boolean isPurchased() { return purchased; }

	public boolean adRequired() { return !purchased; }

	public void purchaseAdFree(Activity activity) {
		billingClient.launchPurchaseFlow(activity, AD_FREE, listener);
	}

	/** Runs after the interstitial ad; the ads service has none to show, so it runs at once. */
	public void showInterstitial(Runnable afterAd) {
		afterAd.run();
	}
}
