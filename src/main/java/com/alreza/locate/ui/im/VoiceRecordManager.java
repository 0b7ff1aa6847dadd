package com.alreza.locate.ui.im;

import android.content.Context;
import android.media.MediaRecorder;

import com.alreza.locate.ui.im.chat.VoiceChatRow;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message at a time into an AMR file, and keeps track of the voice message that
 * is playing so the chat can stop it when it leaves or clears the screen.
 */
public class VoiceRecordManager {
    /**
     * The row that started the playback in progress. Set together with isPlaying.
     */
    public static VoiceChatRow currentPlayer;
    public static boolean isPlaying = false;

    private Context context;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public VoiceRecordManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts recording from the microphone into a new file named after the current time. On
     * failure the recorder is released and the exception is passed on.
     */
    public void startRecording() throws IOException {
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            release();
            voiceFile.delete();
            throw e;
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Stops and returns the length in whole seconds. A recording under one second is deleted and
     * gives 0.
     */
    public int stopRecording() {
        int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no audio was captured; the file is then unusable.
            length = 0;
        }
        release();
        if (length < 1) {
            voiceFile.delete();
            return 0;
        }
        return length;
    }

    /**
     * Stops without keeping the file.
     */
    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
            }
            release();
        }
        if (voiceFile != null) {
            voiceFile.delete();
        }
    }

    public String getVoiceFilePath() {
        return voiceFile.getAbsolutePath();
    }

    private void release() {
        recorder.release();
        recorder = null;
    }
}
