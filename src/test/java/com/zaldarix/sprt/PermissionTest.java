/*
 * Exercises SprtActivity's permission flow: CheckPermission, and AskPermission with its rationale
 * or settings dialog. It also covers the system request's result and the stamp file named
 * permission.<NAME> in the files dir, which limits how often the settings offer comes back.
 * Progress is read from the private static s_permit_request, and the dialogs are driven by
 * clicking buttons of the latest AlertDialog and idling the main looper.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Permissions, the rationale and settings dialogs and the day span. */
public class PermissionTest extends AppTestBase {

	/**
	 * In these tests s_permit_request is 1 while the rationale dialog shows, 2 once the system
	 * request is made, and 0 after a request is dropped.
	 */
	private static int request() {
		return ReflectionHelpers.getStaticField(SprtActivity.class, "s_permit_request");
	}

	/**
	 * Idling after the click runs whatever the button's listener posted to the main looper.
	 */
	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void aRefusalAfterTheRationaleIsStampedAndToldToTheUser() {
		launch();
		// The short name CAMERA stands for android.permission.CAMERA, the name that the shadows
		// grant and set rationale for.
		assertFalse(SprtActivity.CheckPermission("CAMERA"));
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
		// When a rationale is wanted, AskPermission shows its second argument ("why") and marks a
		// request as in progress; the last argument is the span of days tested further down.
		SprtActivity.AskPermission("CAMERA", "why", "refused", "settings?", 3);
		idle();
		assertEquals(1, request());
		assertTrue(SprtActivity.AskingPermission());
		assertEquals("why", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, request());
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {"android.permission.CAMERA"}, asked.requestedPermissions);

		// A denial ends the request, writes the stamp file and shows the third argument
		// ("refused") as a toast.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		idle();
		assertFalse(SprtActivity.AskingPermission());
		assertTrue(new File(app.getFilesDir(), "permission.CAMERA").exists());
		assertEquals("refused", ShadowToast.getTextOfLatestToast());

		// A grant made afterwards is seen by CheckPermission straight away.
		shadowOf(app).grantPermissions("android.permission.CAMERA");
		assertTrue(SprtActivity.CheckPermission("CAMERA"));
	}

	@Test
	public void theRationaleIsDroppedWhenTheActivityPausedAndASecondAskWaits() {
		launch();
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
		SprtActivity.AskPermission("CAMERA", "why", "c", "d", 3);
		idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// A second ask while the first dialog is still up opens no new dialog.
		SprtActivity.AskPermission("CAMERA", "again", "c", "d", 3);
		idle();
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		// After a pause, the positive button drops the request instead of asking the system.
		controller.pause();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, request());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void withoutRationaleTheSettingsAreOfferedOncePerSpanOfDays() {
		launch();
		// Without a rationale, the dialog joins the third and fourth arguments into one message,
		// so the trailing space in "comment " is what separates them.
		SprtActivity.AskPermission("RECORD_AUDIO", "m", "comment ", "go to settings", 3);
		idle();
		assertEquals("comment go to settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the settings offer still writes the stamp.
		click(DialogInterface.BUTTON_NEGATIVE);
		File stamp = new File(app.getFilesDir(), "permission.RECORD_AUDIO");
		assertTrue(stamp.exists());

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Inside the span no dialog is shown; the third argument is shown as a toast instead.
		SprtActivity.AskPermission("RECORD_AUDIO", "m", "within the span", "d", 3);
		idle();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("within the span", ShadowToast.getTextOfLatestToast());

		// Backdating the stamp by four days puts it past the three-day span, so the settings offer
		// comes back.
		stamp.setLastModified(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
		SprtActivity.AskPermission("RECORD_AUDIO", "m", "c", "d", 3);
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the app details settings for this package, and OSAPPCONFIG_WAITING stays
		// true until the result comes back.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:" + app.getPackageName(), settings.intent.getData().toString());
		assertTrue(ReflectionHelpers.<Boolean>getField(activity, "OSAPPCONFIG_WAITING"));
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertFalse(ReflectionHelpers.<Boolean>getField(activity, "OSAPPCONFIG_WAITING"));
	}
}
