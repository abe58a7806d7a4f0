/*
 * Broadcast receiver that passes each received Intent unchanged to the subclass's notification
 * factory, which builds and posts the notification.
 */
package com.zaldarix.sprt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//----------------------------------------------------------------------------
// 通知受信クラス
//----------------------------------------------------------------------------
public abstract class SprtNotificationReceiver extends BroadcastReceiver {
    //--------------------------------------------------------------
    //各指定設定
    //--------------------------------------------------------------
    protected abstract SprtNotificationFactory getNotificationFactory();

    //--------------------------------------------------------------
    // メッセージ受信
    //--------------------------------------------------------------
    @Override
    public void onReceive( Context context, Intent intent ){
        // The factory is fetched on every broadcast; Notify starts an AsyncTask, so onReceive
        // returns before any image download finishes.
        getNotificationFactory().Notify(context, intent);
    }
};
