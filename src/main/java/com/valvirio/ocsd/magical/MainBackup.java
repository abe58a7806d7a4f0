/*
 * Registers the two .bak files named in MainActivity's backup hooks, under the keys conf and magi.
 */
package com.valvirio.ocsd.magical;

import com.zaldarix.sprt.SprtBackup;

public class MainBackup extends SprtBackup {
    @Override
    protected void EntryBackupFiles(){
        // バックアップファイルの設定
        String dir = this.getFilesDir().getPath();
		entryBackup( "conf", dir+"/config.bak" );
		entryBackup( "magi", dir+"/magical.bak" );
    }
}
