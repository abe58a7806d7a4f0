// Stand-in for the store's billing library: a purchase: g() product id, d() state, e() token, b() order id, a() payload, f() signature,
// c() its JSON. The stand-in's store signs nothing, so the signature is empty.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	private final String productId;
	private final String orderId;
	private final String token;

	Purchase(String productId, String orderId, String token) {
		this.productId = productId;
		this.orderId = orderId;
		this.token = token;
	}

	public String g() { return productId; }

	public int d() { return PurchaseState.PURCHASED; }

	public String e() { return token; }

	public String b() { return orderId; }

	public String a() { return ""; }

	public String f() { return ""; }

	public String c() {
		try {
			// This JSON holds only these four fields; the store's JSON also carries the package
			// name and purchase time.
			return new JSONObject().put("orderId", orderId).put("productId", productId)
					.put("purchaseState", d()).put("purchaseToken", token).toString();
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static class PurchaseState {
		public static final int PURCHASED = 1;
	}

	/** What a query of the owned purchases answers: a() the result, b() the list. */
	public static class PurchasesResult {
		private final BillingResult result;
		private final List<Purchase> purchases;

		PurchasesResult(BillingResult result, List<Purchase> purchases) {
			this.result = result;
			this.purchases = purchases;
		}

		public BillingResult a() { return result; }

		public List<Purchase> b() { return purchases; }
	}
}
