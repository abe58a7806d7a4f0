/*
 * Checks audio recording through SprtAudioRecorder, a system sound played through a static
 * SoundPool, and the music-active state that the engine hears as onMusic on resume. The recorder
 * is reached by reflection, through the activity's _audioRecorder and its m_recorder.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Recording, the system sound and the music state. */
public class SoundTest extends AppTestBase {

	/**
	 * The field is read afresh on each call, so the result is whichever AudioRecord the owner
	 * holds at that moment.
	 */
	private AudioRecord recorder() {
		SprtAudioRecorder owner = ReflectionHelpers.getField(activity, "_audioRecorder");
		return ReflectionHelpers.getField(owner, "m_recorder");
	}

	@Test
	public void recordingStartsStopsSitsOutAPauseAndIsReleased() {
		launch();
		SprtActivity.StartAudioRecord();
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder().getRecordingState());
		// A pause stops an active recording and resume starts it again; once StopAudioRecord has
		// run, a pause and resume leave it stopped.
		controller.pause();
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder().getRecordingState());
		controller.resume();
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder().getRecordingState());
		SprtActivity.StopAudioRecord();
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder().getRecordingState());
		controller.pause().resume();
		assertEquals(AudioRecord.RECORDSTATE_STOPPED, recorder().getRecordingState());
		// The recorder is kept before teardown because destroy releases it, leaving it in
		// STATE_UNINITIALIZED.
		AudioRecord recorder = recorder();
		controller.pause().stop().destroy();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
	}

	@Test
	public void systemSoundPlaysAndTheMusicStateIsToldOnResume() {
		launch();
		// Sound 0 plays the camera click file from the system media folder.
		SprtActivity.PlaySystemSound(0);
		SoundPool pool = ReflectionHelpers.getStaticField(SprtActivity.class, "m_sys_sound");
		assertTrue(shadowOf(pool).wasPathPlayed("/system/media/audio/ui/camera_click.ogg"));

		// Launch reports music as inactive with 0; once AudioManager reports music as active, the
		// next resume reports 1.
		assertEquals(Arrays.asList(0), last("onMusic"));
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertTrue(SprtActivity.IsPlayMusic());
		controller.pause().resume();
		assertEquals(Arrays.asList(1), last("onMusic"));
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(false);
	}
}
