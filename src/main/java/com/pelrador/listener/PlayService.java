/*
 * A started service that plays the system default alarm sound on the alarm stream in a loop until
 * the service is stopped. onStartCommand creates and starts the player once; onDestroy stops and
 * frees it.
 */
package com.pelrador.listener;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.util.Log;

/**
 * 闹铃服务：启动时循环播放系统默认闹铃，停止时释放
 */
public class PlayService extends Service {
    private MediaPlayer mMediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while already playing does nothing, so the sound never doubles or
        // restarts.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                Log.e("PlayService", "闹铃播放失败", e);
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        // The service is not recreated by the system after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Null when playback failed or never started, so there is nothing to stop.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
