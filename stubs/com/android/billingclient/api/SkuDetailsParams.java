// Stand-in for the store's billing library: which products' details to ask for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
	final List<String> skus;

	private SkuDetailsParams(List<String> skus) {
		this.skus = skus;
	}

	public static Builder c() { return new Builder(); }

	public static class Builder {
		private List<String> skus = new ArrayList<>();

		public Builder setSkusList(List<String> skus) { this.skus = new ArrayList<>(skus); return this; }

		/** Only in-app products are sold here, so the type is not kept. */
		public Builder setType(String type) { return this; }

		public SkuDetailsParams a() { return new SkuDetailsParams(skus); }
	}
}
