/*
 * Binds SprtNotificationReceiver to MagicalNotificationFactory, so each received broadcast becomes
 * a notification that opens MainActivity; a fresh, stateless factory is built for each broadcast.
 */
package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.SprtNotificationFactory;
import com.zaldarix.sprt.SprtNotificationReceiver;

//----------------------------------------------------------------------------
// 通知受信クラス
//----------------------------------------------------------------------------
public class NotificationReceiver extends SprtNotificationReceiver {
    @Override
    protected SprtNotificationFactory getNotificationFactory() {
        return new MagicalNotificationFactory();
    }
};
