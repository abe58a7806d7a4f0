/*
 * Tests that saves are copied to .bak files, backed up by MainBackup under short keys, restored to
 * .bak files and moved back into place at launch. It also tests how SprtActivity's CopyFile and
 * MoveFileNoExist treat newer, missing and existing files. Tests write to the app's files dir and
 * its private "data" dir.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.valvirio.ocsd.magical.MainBackup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Backup and restore. */
public class BackupTest extends AppTestBase {
	private File files;
	private File data;

	@Before
	public void folders() {
		// backup_files is static, so entries from an earlier test are dropped first.
		ReflectionHelpers.<List<?>>getStaticField(SprtBackup.class, "backup_files").clear();
		files = app.getFilesDir();
		data = app.getDir("data", Context.MODE_PRIVATE);
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private ParcelFileDescriptor state() throws Exception {
		// One cache file serves as every state descriptor; the tests never read it.
		return ParcelFileDescriptor.open(new File(app.getCacheDir(), "state"),
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Test
	public void savesAreCollectedAndTheAgentBacksThemUpUnderTheirKeys() throws Exception {
		// At launch the uuid in the data dir is copied to uuid.bak beside the other saves.
		write(new File(data, "uuid.txt"), "U");
		launch();
		assertEquals("U", read(new File(files, "uuid.bak")));

		write(new File(files, "magical.json"), "M");
		write(new File(files, "2111407254"), "C");
		// CallBackup copies magical.json to magical.bak and the file 2111407254 to config.bak, and
		// marks backup data changed.
		SprtActivity.CallBackup();
		assertEquals("M", read(new File(files, "magical.bak")));
		assertEquals("C", read(new File(files, "config.bak")));
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

		MainBackup agent = Robolectric.buildBackupAgent(MainBackup.class).create().get();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		agent.onBackup(state(), out, state());
		List<String> saved = new ArrayList<>();
		for (BackupDataEntity entity : shadowOf(out).getEntities()) {
			saved.add(entity.key() + "=" + new String(entity.data(), StandardCharsets.UTF_8));
		}
		// Each entity carries its .bak file's text, and they are written in the order uuid, conf,
		// magi.
		assertEquals("[uuid=U, conf=C, magi=M]", saved.toString());
	}

	@Test
	public void restoredFilesGoBackAtStartWithoutOverwriting() throws Exception {
		MainBackup agent = Robolectric.buildBackupAgent(MainBackup.class).create().get();
		agent.onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create("uuid", "U2".getBytes()))
				.addEntity(BackupDataEntity.create("other", "X".getBytes()))
				.addEntity(BackupDataEntity.create("conf", "C2".getBytes()))
				.addEntity(BackupDataEntity.create("magi", "M2".getBytes()))
				.build(), 1, state());
		// Restore fills only the .bak files; an unknown key such as other writes nothing.
		assertEquals("C2", read(new File(files, "config.bak")));
		assertFalse(new File(files, "other").exists());

		// magical.json exists before launch, so its .bak copy must not replace it, while the
		// missing uuid.txt and 2111407254 are filled from theirs.
		write(new File(files, "magical.json"), "kept");
		launch();
		assertEquals("U2", read(new File(data, "uuid.txt")));
		assertEquals("C2", read(new File(files, "2111407254")));
		assertEquals("kept", read(new File(files, "magical.json")));
	}

	@Test
	public void copyFileCopiesOnlyWhatIsNewerAndMoveFileNoExistNeverOverwrites() throws Exception {
		File a = new File(files, "a");
		File b = new File(files, "b");
		write(a, "new");
		write(b, "old");
		// A destination 10 s newer than the source is left alone and CopyFile returns false; once
		// it is 10 s older it is overwritten.
		b.setLastModified(a.lastModified() + 10000);
		assertFalse(SprtActivity.CopyFile(a.getPath(), b.getPath(), false));
		assertEquals("old", read(b));
		b.setLastModified(a.lastModified() - 10000);
		assertTrue(SprtActivity.CopyFile(a.getPath(), b.getPath(), false));
		assertEquals("new", read(b));
		// Copying a file onto itself and copying from a missing file both return false.
		assertFalse(SprtActivity.CopyFile(a.getPath(), a.getPath(), false));
		assertFalse(SprtActivity.CopyFile(new File(files, "none").getPath(), b.getPath(), false));

		File c = new File(files, "c");
		// true as the third argument removes the source after the copy.
		assertTrue(SprtActivity.CopyFile(a.getPath(), c.getPath(), true));
		assertFalse(a.exists());
		assertEquals("new", read(c));

		write(a, "other");
		// An existing target is kept and the source is left in place, yet the result is true; a
		// missing source also returns true.
		assertTrue(SprtActivity.MoveFileNoExist(a.getPath(), c.getPath()));
		assertEquals("new", read(c));
		assertTrue(a.exists());
		assertTrue(SprtActivity.MoveFileNoExist(new File(files, "none").getPath(), c.getPath()));
		File d = new File(files, "d");
		assertTrue(SprtActivity.MoveFileNoExist(a.getPath(), d.getPath()));
		assertFalse(a.exists());
		assertEquals("other", read(d));
	}
}
