package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.A_GcmIntentService;

/** GCMのサービス処理クラス
 * 
 * <pre>
 * GCMの通知処理を担う
 * ・基本処理はSprtライブラリのA_GcmIntentServiceが担う
 * </pre>
 *
 */
public class GcmIntentService
	extends A_GcmIntentService {
	

    /**
     * Constructor
     */
	public GcmIntentService(){
		// The name passed to the base constructor matches this class's simple name.
		super("GcmIntentService");
	}

	/**
     * アイコンリソースID取得
     * 
     * @return アイコンリソースID
     */
	@Override
	protected int getIconResourceId() {
		return R.drawable.icon;
	}

	/**
     * アプリ名取得
     * 
     * @return アプリ名
     */
	@Override
	protected String getAppName() {
		// This is fixed text rather than a resource, so it never changes with the device locale.
		return "SCHOOLGIRL STRIKERS";
	}

	/**
     * アプリ起動クラス名取得
     * 
     * @return アプリ起動クラス
     */
	@Override
	protected Class getLaunchActivityClass() {
		return MainActivity.class;
	}

}
