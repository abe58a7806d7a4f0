/*
 * Checks the three paths that end in a posted notification: an alarm set by
 * SprtActivity.AlarmStart whose PendingIntent targets NotificationReceiver, a message handled by
 * FCMService, and an older push that GcmBroadcastReceiver passes on to GcmIntentService. Each path
 * is run by hand, from the saved intent or from a service built by Robolectric. posted(id) then
 * waits until the NotificationManager holds that id, and the test reads the notification's title,
 * text, icons and tap intent. posted relies on waitUntil and notifications() from AppTestBase,
 * because a notification need not be posted yet when onReceive or onMessageReceived returns.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.valvirio.ocsd.magical.FCMService;
import com.valvirio.ocsd.magical.GcmBroadcastReceiver;
import com.valvirio.ocsd.magical.GcmIntentService;
import com.valvirio.ocsd.magical.MainActivity;
import com.valvirio.ocsd.magical.NotificationReceiver;
import com.valvirio.ocsd.magical.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Local notifications, push and the older push. */
public class NotificationTest extends AppTestBase {

	private Notification posted(int id) throws Exception {
		waitUntil(() -> notifications().getNotification(id) != null);
		return notifications().getNotification(id);
	}

	/**
	 * This is the shadow of the system AlarmManager; its scheduled alarms hold the PendingIntents
	 * that AlarmStart created.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void alarmPostsANotificationWhoseTapReopensTheApp() throws Exception {
		launch();
		// now is taken before AlarmStart, so a delay of 60 seconds must put the trigger at or
		// after now plus 60000 ms.
		long now = System.currentTimeMillis();
		assertTrue(SprtActivity.AlarmStart(3, "Title", "Hello", 60, false));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime >= now + 60000);
		// The alarm's PendingIntent keeps the broadcast intent it will send; delivering that
		// intent by hand to a new NotificationReceiver plays the part of the alarm firing.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());

		new NotificationReceiver().onReceive(app, fired);
		Notification shown = posted(3);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// With false as AlarmStart's last argument, the notification's vibrate pattern is a single
		// 0.
		assertArrayEquals(new long[] {0}, shown.vibrate);
		assertEquals(R.drawable.icon_notify, shown.getSmallIcon().getResId());
		assertEquals(app.getResources().getColor(R.color.notify_default), shown.color);

		// A tap is played by handing the content intent to the running activity; the engine then
		// sees boot type 3, the same number as the alarm id used here.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		controller.newIntent(tap);
		assertEquals(3, last("boottype").get(0));

		// AlarmStop with the same id cancels the alarm, so none is left scheduled.
		assertTrue(SprtActivity.AlarmStop(3));
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void alarmMessageIsCutShortAndSplitAtPic() {
		launch();
		// A 20-character message is kept whole as short_message, and vib true is carried along as
		// an extra.
		SprtActivity.AlarmStart(1, "t", "12345678901234567890", 1, true);
		Intent exact = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("12345678901234567890", exact.getStringExtra("short_message"));
		assertTrue(exact.getBooleanExtra("vib", false));

		// The part before <pic> is 21 characters, longer than the 20 kept whole above. message
		// keeps all 21, short_message becomes the first 16 followed by "...", and the text after
		// <pic> becomes image_url.
		SprtActivity.AlarmStart(2, "t", "123456789012345678901<pic>http://host/a.png", 2, true);
		Intent cut = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("123456789012345678901", cut.getStringExtra("message"));
		assertEquals("1234567890123456...", cut.getStringExtra("short_message"));
		assertEquals("http://host/a.png", cut.getStringExtra("image_url"));

		// With two <pic> markers the message is left unsplit and no image_url is set.
		SprtActivity.AlarmStart(4, "t", "a<pic>b<pic>c", 3, true);
		Intent twice = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("a<pic>b<pic>c", twice.getStringExtra("message"));
		assertFalse(twice.hasExtra("image_url"));
	}

	@Test
	public void picturesAreFetchedFromTheirUrl() throws Exception {
		AtomicReference<String> asked = new AtomicReference<>();
		// Port 0 lets the system choose a free port, which is read back to build the URL; the
		// handler records the requested path and answers 404 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.set(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			launch();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
			SprtActivity.AlarmStart(5, "t", "m<pic>" + url, 1, true);
			Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
			new NotificationReceiver().onReceive(app, fired);
			// A picture that can't be had leaves the app icon in its place.
			assertNotNull(posted(5).getLargeIcon());
			// The recorded path shows that the receiver requested the image from the URL that
			// followed <pic>.
			assertEquals("/pic.png", asked.get());
		} finally {
			// stop(0) shuts the server down without a grace period, and being in finally it runs
			// even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void pushPostsANotificationAndTheTokenIsKept() throws Exception {
		launch();
		// GetRegisterID must equal the value read from FirebaseMessaging and must not be empty.
		assertEquals(FirebaseMessaging.d().e().j(), SprtActivity.GetRegisterID());
		assertFalse(SprtActivity.GetRegisterID().isEmpty());

		// With title, body and message all present, title becomes the notification title and
		// message, not body, becomes the text; the notification is posted under id 0.
		Map<String, String> data = new HashMap<>();
		data.put("title", "T");
		data.put("body", "B");
		data.put("message", "M");
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		service.onMessageReceived(new RemoteMessage(data, null));
		Notification shown = posted(0);
		assertEquals("T", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("M", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushFallsBackToBodyAndThenToTheNotificationPart() throws Exception {
		FCMService service = Robolectric.buildService(FCMService.class).create().get();
		// With only body in the data map, the body becomes the text.
		Map<String, String> data = new HashMap<>();
		data.put("body", "B");
		service.onMessageReceived(new RemoteMessage(data, null));
		assertEquals("B", posted(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// An empty data map plus a second RemoteMessage argument built from "NT" and "NB" gives a
		// notification with those as title and text.
		service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.b_2("NT", "NB")));
		Notification shown = posted(0);
		assertEquals("NT", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("NB", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A data map holding only a title posts nothing, even with the second argument present;
		// the sleep and idle give a late post time to show before the count is checked.
		data.clear();
		data.put("title", "only a title");
		service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.b_2("NT", "NB")));
		Thread.sleep(200);
		idle();
		assertEquals(0, notifications().size());
	}

	@Test
	public void olderPushGoesThroughItsServiceToANotification() throws Exception {
		// The intent carries the receive action of the older push and a message extra; the test
		// expects the receiver to start GcmIntentService with it.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hi");
		new GcmBroadcastReceiver().onReceive(app, push);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

		// The service is built with the started intent, and onHandleIntent is then called directly
		// with that same intent.
		A_GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
		service.onHandleIntent(started);
		Notification shown = posted(0);
		// This path uses the app name as the title and the plain icon rather than icon_notify, and
		// a tap still opens MainActivity.
		assertEquals(service.getAppName(), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, shown.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
