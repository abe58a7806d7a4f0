// Stand-in for the store's billing library: a product's details: d() id, e() title, a() price, c() and b() its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String id;
	private final String title;
	private final String price;

	SkuDetails(String id, String title, String price) {
		this.id = id;
		this.title = title;
		this.price = price;
	}

	public String d() { return id; }

	public String e() { return title; }

	public String a() { return price; }

	public String b() {
		try {
			return new JSONObject().put("productId", id).put("type", "inapp").put("title", title).put("price", price).toString();
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String c() { return b(); }
}
