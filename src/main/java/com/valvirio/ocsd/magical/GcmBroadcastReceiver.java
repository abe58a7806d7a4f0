/*
 * Supplies GcmIntentService's class name to the inherited A_GcmBroadcastReceiver, which handles
 * received GCM broadcasts.
 */
package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.A_GcmBroadcastReceiver;

/** GCMの通知受信処理クラス
 * 
 * <pre>
 * Notificationの受信処理からGcmIntentServiceへの処理の引継ぎを行う
 * ・基本処理はSprtライブラリのA_GcmBroadcastReceiverが担う
 * </pre>
 *
 */
public class GcmBroadcastReceiver
	extends A_GcmBroadcastReceiver {

	/**
     * サービス起動クラス名取得
     * 
     * @return サービスクラス名
     */
	@Override
	protected String getServiceClassName() {
		// Derived from the class literal, so the returned name follows GcmIntentService if that
		// class is renamed or moved.
		return GcmIntentService.class.getName();
	}

}
