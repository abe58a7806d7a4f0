/*
 * Supplies the values Notify passes into each SprtNotification: MainActivity as the tap target and
 * a small icon chosen by OS level.
 */
package com.valvirio.ocsd.magical;

import android.os.Build;

import com.zaldarix.sprt.SprtNotificationFactory;

public class MagicalNotificationFactory extends SprtNotificationFactory {
    //--------------------------------------------------------------
    //各指定設定
    //--------------------------------------------------------------
    protected Class<?> getActivityClass() {
        return MainActivity.class;
    }
    protected int getIcon() {
        int icon_id = R.drawable.icon;
        // From Lollipop, API 21, icon_notify replaces the app icon.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            icon_id = R.drawable.icon_notify;
        }
        return icon_id;
    }
}
