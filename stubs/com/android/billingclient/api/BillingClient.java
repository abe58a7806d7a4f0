// Stand-in for the store's billing library: a store that answers unpaid. It connects, lists the
// products of its catalogue (empty unless a test fills it), owns no purchase, and a billing flow
// ends with USER_CANCELED. Only a test's own call, addProduct or markPaid, puts a product in the
// catalogue or marks one as paid; the next flow for a paid product then hands its purchase to the
// PurchasesUpdatedListener, e() lists that purchase while it is owned, and consumeAsync removes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
	private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
	private static final Set<String> paid = new HashSet<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static int orders = 0;

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** For tests only: puts a product in the store's catalogue. */
	public static synchronized void addProduct(String id, String title, String price) {
		catalogue.put(id, new SkuDetails(id, title, price));
	}

	/** For tests only: the next billing flow for this product is paid. */
	public static synchronized void markPaid(String id) {
		paid.add(id);
	}

	public static Builder newBuilder(Context context) { return new Builder(); }

	public void startConnection(BillingClientStateListener state) {
		state.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	/** Ends the connection; nothing is held open. */
	public void b() {}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener response) {
		List<SkuDetails> found = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (String sku : params.skus) {
				if (catalogue.containsKey(sku)) found.add(catalogue.get(sku));
			}
		}
		response.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		Purchase purchase = null;
		synchronized (BillingClient.class) {
			// A paid product is bought again even while an earlier purchase of it is still owned;
			// the real store answers ITEM_ALREADY_OWNED.
			if (paid.remove(params.details.d())) {
				purchase = new Purchase(params.details.d(), "GPA." + (++orders), UUID.randomUUID().toString());
				owned.add(purchase);
			}
		}
		// The listener hears the outcome before launchBillingFlow returns, while the real library
		// reports it only after the purchase screen closes.
		if (purchase == null) {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
		} else {
			List<Purchase> bought = new ArrayList<>();
			bought.add(purchase);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
		}
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener response) {
		boolean removed = false;
		synchronized (BillingClient.class) {
			for (Purchase purchase : owned) {
				if (purchase.e().equals(params.token)) {
					removed = owned.remove(purchase);
					break;
				}
			}
		}
		response.onConsumeResponse(new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.token);
	}

	/** The purchases owned now. */
	public Purchase.PurchasesResult e(String type) {
		synchronized (BillingClient.class) {
			return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned));
		}
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		/** Enables pending purchases; the stand-in makes none. */
		public Builder b() { return this; }

		public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

		public BillingClient a() { return new BillingClient(listener); }
	}

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}
}
