/*
 * Plugs this app's NotificationReceiver class and a MagicalNotificationFactory into the hooks of
 * the inherited SprtFCMService.
 */
package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.SprtFCMService;
import com.zaldarix.sprt.SprtNotificationFactory;

//----------------------------------------------------------------------------
// 通知ハンドリングサービスクラス
//----------------------------------------------------------------------------
public class FCMService extends SprtFCMService {
    @Override
    protected Class<?> getNotificationClass() { return NotificationReceiver.class; }

    @Override
    protected SprtNotificationFactory getNotificationFactory() {
        // A fresh, stateless factory is returned on each call.
        return new MagicalNotificationFactory();
    }
}
