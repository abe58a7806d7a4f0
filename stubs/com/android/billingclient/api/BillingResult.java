// Stand-in for the store's billing library: a response code, a() under its shrunk name.
package com.android.billingclient.api;

public class BillingResult {
	private final int code;

	BillingResult(int code) {
		this.code = code;
	}

	public int a() { return code; }

	@Override
	public String toString() { return "BillingResult(" + code + ")"; }
}
