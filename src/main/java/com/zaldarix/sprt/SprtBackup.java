/*
 * Backs up a fixed set of app files as key-value entities and writes them back on restore.
 * onCreate fills a list of key and path pairs, starting with the uuid file and then whatever a
 * subclass adds in EntryBackupFiles through entryBackup. onBackup sends each existing file under
 * its key, and onRestore matches incoming keys against the same list. Full backup only logs.
 */
package com.zaldarix.sprt;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class SprtBackup extends BackupAgent {

	// key and path pairs, stored one after the other
	private static ArrayList<String> backup_files = new ArrayList<String>();

	private void BackupFile(File file, String key, BackupDataOutput data) {
		if (file.exists()) {
			// The whole file is read into one array sized by its length and sent as a single
			// entity; a file that does not exist gets no entry.
			int size = (int) file.length();
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();

				data.writeEntityHeader(key, size);
				data.writeEntityData(buffer, size);

				Log.d("sprt", "SprtBackup: BackupFile: " + file.getName() + " / " + key + ":" + size + " bytes");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void RestoreFile(File file, String key, BackupDataInput data) {
		try {
			int size = data.getDataSize();
			byte[] buffer = new byte[size];

			data.readEntityData(buffer, 0, size);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream out = new FileOutputStream(file);
			out.write(buffer);
			out.close();

			Log.d("sprt", "SprtBackup: RestoreFile: " + file.getName() + " / " + key + ":" + size + " bytes");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	protected void entryBackup(String key, String path) {
		backup_files.add(key);
		backup_files.add(path);
	}

	protected abstract void EntryBackupFiles();

	public void onCreate() {
		backup_files.clear();
		entryBackup("uuid", getFilesDir().getPath() + "/uuid.bak");

		EntryBackupFiles();
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) {
		Log.d("sprt", "SprtBackup: Backup: " + oldState.toString() + " -> " + newState.toString() + ": " + data.toString());

		int items = backup_files.size();
		// Steps by two: ii is a key and ii + 1 its path.
		for (int ii = 0; ii < items; ii += 2) {
			String key = backup_files.get(ii);
			String path = backup_files.get(ii + 1);
			BackupFile(new File(path), key, data);
		}
	}

	@Override
	public void onFullBackup(FullBackupDataOutput data) {
		Log.d("sprt", "SprtBackup: FullBackup ignored");
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) {
		Log.d("sprt", "SprtBackup: Restore: " + appVersionCode + ":" + newState.toString());

		try {
			while (data.readNextHeader()) {
				String key = data.getKey();
				if (backup_files.contains(key)) {
					// The key's index in the list gives its path at index + 1; entities with keys
					// not in the list are skipped and logged.
					int index = backup_files.indexOf(key);
					RestoreFile(new File(backup_files.get(index + 1)), backup_files.get(index), data);
				} else {
					data.skipEntityData();
					Log.d("sprt", "SprtBackup: RestoreFile: skipped: " + key);
				}
			}
		} catch (FileNotFoundException fnfex) {
			fnfex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
}
