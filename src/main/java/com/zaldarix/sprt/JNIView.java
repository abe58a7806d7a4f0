/*
 * Controls how the system bars appear over the rendering view and stores the display cutout's safe
 * area in the inherited safe_* fields. setUIVisible turns the stored NAVI_VISIBILITY mode into
 * system UI flags. It runs again when the mode is set, when the window regains focus and on every
 * system visibility change, so the chosen mode comes back after the system alters the bars. The
 * visibility listener is attached in onResume and removed in onPause, on KitKat or later only.
 */
package com.zaldarix.sprt;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

class JNIView
	extends
	JNIView10
	implements
	View.OnSystemUiVisibilityChangeListener
{
	private NAVI_VISIBILITY navi_visibility = NAVI_VISIBILITY.ON;

	public JNIView(SprtActivity a, Context context, boolean reuse_egl, int ctx_maj, int ctx_min, int ms_sample) {
		super(a, context, reuse_egl, ctx_maj, ctx_min, ms_sample);
	}

	private void setUIVisible(NAVI_VISIBILITY v) {
		if (isEnableNaviVisibility() == false) {
			return;
		}

		int vis;
		switch (v) {
			case OFF:
				// OFF hides both bars in sticky immersive mode, so a swipe shows them only
				// briefly; DOT keeps the navigation bar but dims it, and ON leaves it fully shown.
				// All three hide the status bar and lay out behind it.
				vis = View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				break;
			case DOT:
				vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE;
				break;
			case ON:
			default:
				// app default visible
				vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN;
				break;
		}

		// Flags are written only when they differ from the current ones, so re-applying an
		// unchanged mode from the listener sets nothing.
		if (vis != getSystemUiVisibility()) {
			setSystemUiVisibility(vis);
		}
	}

	@Override
	public NAVI_VISIBILITY getNaviVisibility() {
		return navi_visibility;
	}

	@Override
	public boolean isEnableNaviVisibility() {
		// Every mode change depends on this check; OFF uses SYSTEM_UI_FLAG_IMMERSIVE_STICKY, which
		// exists from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return true;
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.P)
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		WindowInsets applied = super.onApplyWindowInsets(insets);
		// The annotation does not stop older devices from running this method, so the cutout calls
		// are guarded at run time; the logging below runs on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout cutout = applied.getDisplayCutout();
			if (cutout != null) {
				// half of the combined insets on each side
				float horizontal = (cutout.getSafeInsetLeft() + cutout.getSafeInsetRight());
				// Each pair of opposite insets is averaged and rounded so both sides get the same
				// value; left 0 and right 87 give 87*0.5+0.5 = 44 for left and right.
				final int x = (int) (horizontal * 0.5 + 0.5);
				float vertical = (cutout.getSafeInsetTop() + cutout.getSafeInsetBottom());
				final int y = (int) (vertical * 0.5 + 0.5);
				safe_left = x;
				safe_right = x;
				safe_top = y;
				safe_bottom = y;
				Log.d("sprt",
						"safe area:"
								+ cutout.getSafeInsetLeft() + "," + cutout.getSafeInsetRight() + ","
								+ cutout.getSafeInsetTop() + "," + cutout.getSafeInsetBottom());
			}
		}
		Log.d("sprt",
				"safe: exists:"
						+ applied.hasInsets() + "," + applied.hasStableInsets() + ","
						+ applied.hasSystemWindowInsets() + "," + applied.isConsumed());
		Log.d("sprt",
				"safe: stable:"
						+ applied.getStableInsetLeft() + "," + applied.getStableInsetRight() + ","
						+ applied.getStableInsetTop() + "," + applied.getStableInsetBottom());

		Log.d("sprt",
				"safe: system:"
						+ applied.getSystemWindowInsetLeft() + "," + applied.getSystemWindowInsetRight() + ","
						+ applied.getSystemWindowInsetTop() + "," + applied.getSystemWindowInsetBottom());
		return applied;
	}

	public void onPause() {
		Log.d("sprt", "JNIView:onPause");

		if (isEnableNaviVisibility()) {
			this.setOnSystemUiVisibilityChangeListener(null);
		}

		super.onPause();
	}

	public void onResume() {
		Log.d("sprt", "JNIView:onResume");
		super.onResume();

		if (isEnableNaviVisibility()) {
			this.setOnSystemUiVisibilityChangeListener(this);
		}
	}

	public void onSystemUiVisibilityChange(int visibility) {
		setUIVisible(navi_visibility);
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Log.d("sprt", "visibility:FocusChanged:" + hasWindowFocus);

		if (hasWindowFocus) {
			setUIVisible(navi_visibility);
		}
	}

	public void setNaviVisibility(final NAVI_VISIBILITY v) {
		navi_visibility = v;
		Log.d("sprt", "visibility:setNavi:" + navi_visibility);
		setUIVisible(navi_visibility);
	}
}
