// Stand-in for the ad-attribution service's event: its token, revenue, order id and callback
// parameters, kept as they were set so that a run can read what was sent.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	public final String token;
	public Double revenue = null;
	public String currency = null;
	public String orderId = null;
	public final Map<String, String> callbackParameters = new LinkedHashMap<>();

	public AdjustEvent(String token) {
		this.token = token;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}
}
