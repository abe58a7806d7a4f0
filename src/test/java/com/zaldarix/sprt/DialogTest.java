/*
 * Tests dialogs opened through SprtActivity's static calls: the status GetDialogStatus reports,
 * text and date input handed to the engine, one dialog at a time, and toasts. The open dialog is
 * taken as ShadowAlertDialog's latest. Each click is followed by idle so that work it posts to the
 * main looper runs before the checks.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.valvirio.ocsd.magical.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

/** Alert, input and date dialogs, the dialog status and toasts. */
public class DialogTest extends AppTestBase {

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void alertStatusGoesFromShownToOkOrCancel() {
		launch();
		SprtActivity.OpenAlert("Title", "Message", 0);
		// The status is 0 while the dialog shows; OK gives 1 and the negative button gives 2.
		assertEquals(0, SprtActivity.GetDialogStatus());
		assertEquals("Title", shadowOf(dialog()).getTitle().toString());
		assertEquals("Message", shadowOf(dialog()).getMessage().toString());
		// With 0 as the last argument the alert has no negative button; 1 shows it.
		assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, SprtActivity.GetDialogStatus());

		SprtActivity.OpenAlert("Title", "Message", 1);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, SprtActivity.GetDialogStatus());
		SprtActivity.OpenAlert("Title", "Message", 1);
		// Cancelling without a button also ends at 2.
		dialog().cancel();
		idle();
		assertEquals(2, SprtActivity.GetDialogStatus());

		SprtActivity.ToastMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inputHandsItsTextToTheEngine() {
		launch();
		SprtActivity.OpenInput("Name?", "init", false);
		EditText edit = (EditText) shadowOf(dialog()).getView();
		assertEquals("init", edit.getText().toString());
		edit.setText("abc");
		click(DialogInterface.BUTTON_POSITIVE);
		// OK hands the edited text to onInputStr and sets status 1.
		assertEquals(Arrays.asList("abc", false), last("onInputStr"));
		assertEquals(1, SprtActivity.GetDialogStatus());

		SprtActivity.OpenInput("Secret?", "", true);
		edit = (EditText) shadowOf(dialog()).getView();
		// The last argument true makes the field a password field.
		assertTrue((edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
		click(DialogInterface.BUTTON_NEGATIVE);
		// The negative button still calls onInputStr, with empty text.
		assertEquals(Arrays.asList("", true), last("onInputStr"));
		assertEquals(2, SprtActivity.GetDialogStatus());
	}

	@Test
	public void onlyOneDialogAtATimeAndNoneWithoutTheActivity() {
		launch();
		SprtActivity.OpenAlert("first", "b", 0);
		AlertDialog first = dialog();
		SprtActivity.OpenInput("second", "", false);
		// A second open while a dialog shows is dropped, so the latest dialog is still the first.
		assertSame(first, dialog());
		click(DialogInterface.BUTTON_POSITIVE);
		SprtActivity.OpenInput("third", "", false);
		assertNotEquals(first, dialog());
		click(DialogInterface.BUTTON_POSITIVE);

		controller.pause().stop().destroy();
		// With the activity destroyed no dialog can open: the status stays -1 and s_input_used is
		// left true.
		SprtActivity.OpenAlert("lost", "b", 0);
		assertEquals(-1, SprtActivity.GetDialogStatus());
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(SprtActivity.class, "s_input_used"));
	}

	@Test
	public void dateInputReportsThePickedMonthAndClampsToThisMonth() {
		launch();
		SprtActivity.OpenDateInput("When?", 0, 0, 0);
		assertEquals("When?", shadowOf(dialog()).getTitle().toString());
		View layout = shadowOf(dialog()).getView();
		DatePicker picker = layout.findViewById(R.id.datePicker);
		View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
		// The picker's day spinner, found by the framework's id "day", is hidden, so only year and
		// month are picked.
		assertEquals(View.GONE, day.getVisibility());
		// DatePicker months count from 0, so 4 is May and the engine gets 5; the day arrives as 1,
		// not the 15 set here.
		picker.updateDate(2000, 4, 15);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(2000, 5, 1), last("onInputDate"));

		SprtActivity.OpenDateInput("When?", 0, 0, 0);
		// Left untouched, the picker reports this year and month with day 0.
		click(DialogInterface.BUTTON_POSITIVE);
		Calendar now = Calendar.getInstance();
		assertEquals(Arrays.asList(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 0), last("onInputDate"));

		SprtActivity.OpenDateInput("When?", 0, 0, 0);
		// Cancel sends all zeros and closes the dialog.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(0, 0, 0), last("onInputDate"));
		assertFalse(dialog().isShowing());
	}
}
