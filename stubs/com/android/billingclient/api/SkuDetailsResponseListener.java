// Stand-in for the store's billing library: hears the product details asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
