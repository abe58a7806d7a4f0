// Stand-in for the store's billing library: hears that a purchase was consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String token);
}
