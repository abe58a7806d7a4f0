/*
 * Configures SprtActivity for this app with its keys, its notification receiver class and a pair
 * of backup hooks. CollectBackup pairs two files under dirPath with .bak files in the app's files
 * directory, and RestoreBackup passes the same pairs in reverse order.
 */
package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.SprtActivity;

public class MainActivity extends SprtActivity {
    //--------------------------------------------------------------
    //各指定設定
    //--------------------------------------------------------------
	@Override
	protected String getPurchaseKey(){
		return "YOUR_PURCHASE_KEY";
	}

	@Override
	protected String getAPIKey(){ return "YOUR_API_KEY"; }

	@Override
	protected Class<?> getNotificationClass(){ return NotificationReceiver.class; }

    @Override
    protected boolean CollectBackup( String dirPath ) {
		// The result is true if either copy succeeds; both copies are tried, since each sits under
		// its own if.
		boolean result = false;
    	if( SprtActivity.CopyFile(dirPath + "/" + "2111407254", this.getFilesDir().getPath()+"/config.bak", false ) ) {
			result = true;
    	}
    	if( SprtActivity.CopyFile(dirPath+"/magical.json", this.getFilesDir().getPath()+"/magical.bak", false) ) {
			result = true;
    	}
        return result;
    }

    @Override
    protected void RestoreBackup( String dirPath ){
        // The .bak names here must match those in CollectBackup and MainBackup.
        SprtActivity.MoveFileNoExist(this.getFilesDir().getPath()+"/config.bak", dirPath+"/"+"2111407254");
        SprtActivity.MoveFileNoExist(this.getFilesDir().getPath()+"/magical.bak", dirPath+"/magical.json");
    }

	@Override
	protected String getAdjustPurchaseToken() {
		return "YOUR_ADJUST_PURCHASE_TOKEN";
	}
}
