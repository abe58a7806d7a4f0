/*
 * Checks purchases and tracking events. BillingClient takes a catalogue through addProduct and
 * marks products paid through markPaid, and Adjust keeps the events it is sent and the last URL it
 * was given. The tests follow how QueryDescription, QueryPurchase and FinalizePurchase report to
 * the engine through onProduct, onPurchase and onPurchaseRecover calls, and when purchase events
 * reach tracking.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Purchases through the store stand-in, and tracking. */
public class PurchaseTest extends AppTestBase {

	/**
	 * Runs before each test, so gem10 is in the catalogue by the time the activity sets up
	 * billing.
	 */
	@Before
	public void catalogue() {
		BillingClient.addProduct("gem10", "10 gems", "120 yen");
	}

	/**
	 * Purchase data reaches the engine as Base64 of the purchase JSON; this decodes it with the
	 * platform decoder and parses the result.
	 */
	private static JSONObject purchaseJson(String base64) throws Exception {
		return new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT)));
	}

	@Test
	public void productDetailsReachTheEngine() throws Exception {
		launch();
		SprtActivity.QueryDescription("gem10");
		List<Object> product = last("onProduct");
		assertEquals(Arrays.asList("gem10", "10 gems", "120 yen"), product.subList(0, 3));
		// The fourth onProduct argument is JSON whose productId is the queried id.
		assertEquals("gem10", new JSONObject((String) product.get(3)).getString("productId"));

		SprtActivity.QueryDescription("unknown");
		// An unknown id yields four nulls.
		assertEquals(Arrays.asList(null, null, null, null), last("onProduct"));
	}

	@Test
	public void anUnpaidPurchaseEndsWithoutOne() {
		launch();
		ShadowJNILib.calls.clear();
		SprtActivity.QueryPurchase("gem10", "user");
		// An unpaid purchase gives exactly one onPurchase, with null, -1, an empty string and
		// null.
		assertEquals(Arrays.asList(null, -1, "", null), last("onPurchase"));
		assertEquals(1, calls("onPurchase").size());
	}

	@Test
	public void finalizingAPaidPurchaseSendsItsEventOnlyWhenAsked() throws Exception {
		launch();
		// FoxToken sends an event with the given token and carries the amount as the string
		// "value" callback parameter.
		SprtActivity.FoxToken("spend", 120);
		AdjustEvent token = Adjust.events.get(0);
		assertEquals("spend", token.token);
		assertEquals("120", token.callbackParameters.get("value"));

		BillingClient.markPaid("gem10");
		SprtActivity.QueryPurchase("gem10", "user");
		List<Object> bought = last("onPurchase");
		// A paid purchase reports the product id and 0, followed by Base64 purchase JSON; its
		// orderId is kept to match against the tracking event.
		assertEquals(Arrays.asList("gem10", 0), bought.subList(0, 2));
		String orderId = purchaseJson((String) bought.get(2)).getString("orderId");

		// With true, finalizing sends a purchase event that carries the order id, revenue 120 and
		// currency JPY.
		SprtActivity.FinalizePurchase("gem10", true);
		assertEquals(2, Adjust.events.size());
		AdjustEvent purchase = Adjust.events.get(1);
		assertEquals(ReflectionHelpers.callInstanceMethod(activity, "getAdjustPurchaseToken"), purchase.token);
		assertEquals(orderId, purchase.orderId);
		assertEquals(120.0, purchase.revenue, 0);
		assertEquals("JPY", purchase.currency);

		BillingClient.markPaid("gem10");
		SprtActivity.QueryPurchase("gem10", "user");
		// With false, no further event is sent.
		SprtActivity.FinalizePurchase("gem10", false);
		assertEquals(2, Adjust.events.size());
		// Both purchases were consumed, so a later resume lists none.
		ShadowJNILib.calls.clear();
		controller.pause().resume();
		// The only onPurchase recorded after the resume is the empty result.
		assertEquals(Arrays.asList(Arrays.asList(null, -1, "", null)), calls("onPurchase"));
	}

	@Test
	public void aPurchaseTheSessionDidNotAskForIsRecoveredOnResumeAndAtSetup() throws Exception {
		launch();
		// This purchase is paid but never finalized, so the resume reports it through
		// onPurchaseRecover and not through onPurchase.
		BillingClient.markPaid("gem10");
		SprtActivity.QueryPurchase("gem10", "user");
		ShadowJNILib.calls.clear();
		controller.pause().resume();
		List<Object> recovered = last("onPurchaseRecover");
		assertEquals("gem10", recovered.get(0));
		assertEquals("gem10", purchaseJson((String) recovered.get(1)).getString("productId"));
		assertEquals(0, calls("onPurchase").size());

		controller.pause().stop().destroy();
		ShadowJNILib.calls.clear();
		// A fresh launch after destroy reports the same purchase twice.
		launch();
		assertEquals(2, calls("onPurchaseRecover").size());
		// Finalizing at the end consumes the recovered purchase.
		SprtActivity.FinalizePurchase("gem10", false);
	}

	@Test
	public void deepLinksAreHandedToTracking() {
		launch();
		// A VIEW intent's URI goes to tracking as the last URL, and the boot type is reported
		// again, which makes at least three boottype calls in all.
		Uri link = Uri.parse("myapp://open?item=3");
		controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
		assertEquals(link, Adjust.lastUrl);
		assertTrue(calls("boottype").size() >= 3);
	}
}
