/*
 * Records microphone audio as AMR-NB into a file in the voice cache directory and reports its
 * loudness. start must come before stop, and getAmplitude reads the recorder that start leaves in
 * the field.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录制 .amr 语音到语音缓存文件夹，并给出当前音量
 */
public class SoundMeter {
    private static final String TAG = "SoundMeter";
    private final Context context;
    private MediaRecorder recorder;

    public SoundMeter(Context context) {
        this.context = context;
    }

    /**
     * @param name 语音缓存文件夹中的文件名
     */
    public void start(String name) {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The name is appended directly to the directory string with no separator added, so
            // the file path is directory plus name.
            recorder.setOutputFile(new FileUtils(context).getStorageVoiceCacheDirectory() + name);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            LogUtils.e(TAG, "录音失败:" + e);
            // After a failed prepare the recorder is dropped, so later stop calls do nothing and
            // getAmplitude returns 0.
            recorder.release();
            recorder = null;
        }
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止（语音太短）时没有录到数据
            LogUtils.e(TAG, "停止录音失败:" + e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * 音量，约 0~12
     */
    public double getAmplitude() {
        // getMaxAmplitude gives the peak since its previous call, up to 32767. Divided by 2700,
        // that tops out at about 12.
        return recorder == null ? 0 : recorder.getMaxAmplitude() / 2700.0;
    }
}
