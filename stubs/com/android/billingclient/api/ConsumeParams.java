// Stand-in for the store's billing library: which purchase, by token, to consume.
package com.android.billingclient.api;

public class ConsumeParams {
	final String token;

	private ConsumeParams(String token) {
		this.token = token;
	}

	public static Builder b() { return new Builder(); }

	public static class Builder {
		private String token;

		public Builder b(String token) { this.token = token; return this; }

		public ConsumeParams a() { return new ConsumeParams(token); }
	}
}
