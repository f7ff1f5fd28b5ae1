/*
 * Requests and abandons transient audio focus on the music stream when a start intent carries the
 * "byValue" extra: "start" requests focus and "release" abandons it. On a focus gain while
 * MusicActivity.isPause is set, and on every focus loss, the listener updates MusicActivity.isPlay
 * and sends message 400 to MusicPlayerActivity.myHandler through a Messenger. The AudioManager and
 * the listener are created on the first request and reused afterwards. Release therefore abandons
 * the same listener that was registered.
 */
package com.lannoro.vis.applications.eagvisplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.ui.MusicPlayerActivity;

public class FocusService extends Service{
	
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
	AudioManager mAudioManager;
	int currentChange =0;
	/**
	 * Static flag holding whether music was active right after the last focus request; onDestroy
	 * abandons focus only when it is true.
	 */
	private static boolean vIsActive = false;
	@Override
	public void onCreate() {
		super.onCreate();						
		
	}	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String byValue = null;
		if(intent != null)
			byValue = intent.getStringExtra("byValue");
		if(byValue != null){
			if("start".equals(byValue)){		
				start();							
			}else if("release".equals(byValue)){
				releaseTheAudioFocus(mAudioFocusChangeListener);
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check above allows for.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(vIsActive) releaseTheAudioFocus(mAudioFocusChangeListener);
	}
	
	public void start(){
		requestTheAudioFocus();
		// mAudioManager is still null when the request returned early below FROYO, so vIsActive
		// keeps its old value.
		if(mAudioManager!=null)
			vIsActive=mAudioManager.isMusicActive();
	}
		
	private int requestTheAudioFocus(){
		// The audio focus API does not exist before FROYO, so the method returns 0 without
		// requesting anything.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)		{
			return 0;
		}		
		if (mAudioManager == null) mAudioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioFocusChangeListener == null) mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
					switch(focusChange)
					{
						case AudioManager.AUDIOFOCUS_GAIN:
					        try{
					            // A gain resumes playback only when the activity has marked itself
					            // paused, while a loss always clears isPlay; both cases send the
					            // same message 400.
					            if(MusicActivity.isPause){
					            MusicActivity.isPlay = true;
					            Message message1 = new Message();
					            message1.what = 400;
					            Messenger messenge1 = new Messenger(MusicPlayerActivity.myHandler);
					            messenge1.send(message1);
					            }
					        }catch(RemoteException e){
					        	e.printStackTrace();
					        }
							break;
						case AudioManager.AUDIOFOCUS_LOSS:
					        MusicActivity.isPlay = false;
					        try{
					            Message message = new Message();
					            message.what = 400;
					            Messenger messenge = new Messenger(MusicPlayerActivity.myHandler);
					            messenge.send(message);
					        }catch(RemoteException e){
					            e.printStackTrace();
					        }
					        break;
					}
				}
		};
		// Returns the request result code, which start() does not check.
		return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);		
	}		
	
    private void releaseTheAudioFocus(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
    // A release before any start finds both values null and does nothing.
    if(mAudioManager != null && onAudioFocusChangeListener != null) mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }
	
}
