/*
 * Declares voice-clip recording and playback, with VoiceHandler as the implementation. startRec()
 * creates a timestamped .amr file in dir and records into it, and stopRec() releases the recorder
 * and either keeps or deletes the file. play() and stop() manage a single MediaPlayer. Each start
 * first tears down the previous recorder or player, so at most one of each exists per instance.
 */
package com.utils.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;

/**
 * 录音（AMR_NB）与播放
 */
public interface IVoiceHandler {

	/** 开始录音，失败返回false */
	boolean startRec();

	/** 停止录音；keep为true时返回录音文件的Uri，否则删除文件并返回null */
	Uri stopRec(boolean keep);

	/** 当前音量：最大振幅的分贝值减去40（振幅100以下为0），范围0~50 */
	int getCurrentDb();

	void play(Uri uri);

	void stop();

	class VoiceHandler implements IVoiceHandler {
		private Context context;
		private File dir;
		private File recordFile;
		private MediaRecorder recorder;
		private MediaPlayer player;

		public VoiceHandler(Context context, File dir) {
			this.context = context;
			this.dir = dir;
		}

		@Override
		public boolean startRec() {
			// Any recording in progress is discarded and its file deleted before a new one starts.
			stopRec(false);
			dir.mkdirs();
			recordFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
			try {
				recordFile.createNewFile(); // the clip exists even where the recorder writes nothing
				recorder = new MediaRecorder();
				// MediaRecorder requires this order: source, format, encoder, output file, then
				// prepare and start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recordFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				stopRec(false);
				return false;
			}
		}

		@Override
		public Uri stopRec(boolean keep) {
			if (recorder == null) {
				return null;
			}
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有有效数据
				keep = false;
			}
			recorder.release();
			recorder = null;
			if (keep && recordFile.exists()) {
				return Uri.fromFile(recordFile);
			}
			recordFile.delete();
			return null;
		}

		@Override
		public int getCurrentDb() {
			if (recorder == null) {
				return 0;
			}
			int amplitude = recorder.getMaxAmplitude();
			// For example, amplitude 1000 gives 20*3-40 = 20, and the maximum 32767 gives 90-40 =
			// 50; getMaxAmplitude reports the peak since its previous call.
			return amplitude > 100 ? (int) (20 * Math.log10(amplitude)) - 40 : 0;
		}

		@Override
		public void play(Uri uri) {
			stop();
			if (uri == null) {
				return;
			}
			try {
				player = new MediaPlayer();
				player.setDataSource(context, uri);
				// The player releases itself when the clip ends, so play() can be called again
				// without a manual stop().
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
				stop();
			}
		}

		@Override
		public void stop() {
			if (player != null) {
				try {
					player.stop();
				} catch (IllegalStateException e) {
					// 未开始播放
				}
				player.release();
				player = null;
			}
		}
	}
}
