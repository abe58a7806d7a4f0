/*
 * Records 16-bit mono microphone audio at 44100 Hz and reads each buffer's worth of samples in a
 * periodic callback into m_record_data, which is overwritten every period. Start and Stop set the
 * recording flag that onPause and onResume check before stopping and restarting the recorder.
 */
package com.zaldarix.sprt;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

class SprtAudioRecorder implements AudioRecord.OnRecordPositionUpdateListener {
	final static int SAMPLING_RATE = 44100;

	private AudioRecord m_recorder = null;
	private int m_record_size16;
	private short[] m_record_data;
	private boolean m_recording = false;

	SprtAudioRecorder() {
		int record_size8;
		record_size8 = AudioRecord.getMinBufferSize(SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		m_recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLING_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, record_size8);
		// getMinBufferSize counts bytes and each mono 16-bit sample is one short, so for example
		// 3584 bytes give 1792 samples; the notification period uses the same count, firing about
		// every 1792/44100 ≈ 41 ms.
		m_record_size16 = record_size8 / 2;
		m_record_data = new short[m_record_size16];
		m_recorder.setRecordPositionUpdateListener(this);
		m_recorder.setPositionNotificationPeriod(m_record_size16);
	}

	public void Start() {
		m_recorder.startRecording();
		m_recording = true;
	}

	public void Stop() {
		m_recorder.stop();
		m_recording = false;
	}

	public void Release() {
		m_recorder.release();
	}

	@Override
	public void onMarkerReached(AudioRecord audioRecord) {

	}

	public void onPause() {
		if (m_recording) {
			m_recorder.stop();
		}
	}

	public void onResume() {
		if (m_recording) {
			m_recorder.startRecording();
		}
	}

	@Override
	public void onPeriodicNotification(AudioRecord audioRecord) {
		audioRecord.read(m_record_data, 0, m_record_size16);
	}
}
