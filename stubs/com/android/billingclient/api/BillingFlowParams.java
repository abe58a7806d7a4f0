// Stand-in for the store's billing library: which product a billing flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
	final SkuDetails details;

	private BillingFlowParams(SkuDetails details) {
		this.details = details;
	}

	public static Builder e() { return new Builder(); }

	public static class Builder {
		private SkuDetails details;

		public Builder setSkuDetails(SkuDetails details) { this.details = details; return this; }

		public BillingFlowParams a() { return new BillingFlowParams(details); }
	}
}
