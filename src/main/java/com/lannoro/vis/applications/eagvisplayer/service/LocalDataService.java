/*
 * Plays a local file in a MediaPlayer owned by the service, driven by the "byValue" extra.
 * "oneFileLocal" replaces the player with one for the given url, "mediaPlayerPlay" and
 * "mediaPlayerPause" control it, and "seekBarHandler" stops progress polling. A new thread
 * prepares the file; once it is ready, the track starts, isPlay is set, and the player is handed
 * to MusicActivity.mediaPlayer, which first releases the one it held before. When isOpenPlayerA is
 * false, a poll runs once per second and moves to the next track through MusicFactory near the
 * end.
 */
package com.lannoro.vis.applications.eagvisplayer.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity;
import com.lannoro.vis.applications.eagvisplayer.utils.MusicFactory;
import com.lannoro.vis.utils.EagLog;

public class LocalDataService  extends Service{
	private MediaPlayer mediaPlayer  = null;
	
	/**
	 * Created in onCreate and used only to schedule and cancel the seekBarHandler poll.
	 */
	public Handler handler = null;
	private  final static int NOTIFICATION_ID = 1;
	@Override
	public void onCreate() {
		super.onCreate();
		
		if(handler == null)
			handler = new Handler();
			
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String byValue = null;
		boolean isOpenPlayer = true;
		if (intent != null) 
		{
			byValue = intent.getStringExtra("byValue");
			// isOpenPlayer defaults to true when the extra is absent or the intent is null.
			isOpenPlayer = intent.getBooleanExtra("isOpenPlayerA", true);
		}
		if (byValue != null)
			{
			if ("oneFileLocal".equals(byValue)) 
			{
				String url = intent.getStringExtra("url");
				// A null or empty url is ignored, and the current player keeps playing.
				if (!"".equals(url)&&url!=null)
				{
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						// Play and pause find no player until the new one is made.
						mediaPlayer = null;
					}
					new Thread(new Start_MediaLocalThread(isOpenPlayer, url)).start();
				}
			} 
			else if ("mediaPlayerPlay".equals(byValue))
			{
				// Before any file is opened there is no player to start or pause.
				if (mediaPlayer != null)
					mediaPlayer.start();
			} 
			else if ("mediaPlayerPause".equals(byValue))
			{
				if (mediaPlayer != null)
					mediaPlayer.pause();
			}else if("seekBarHandler".equals(byValue))
			{
				if(handler != null)
				{
					handler.removeCallbacks(seekBarHandler);
				}
			}
		}
		return START_STICKY;
	}
	

	private class Start_MediaLocalThread implements Runnable{
		

		String url;
		boolean isOpenPlayer;

		public Start_MediaLocalThread(boolean isOpenPlayer,String url){
			this.isOpenPlayer = isOpenPlayer;
			this.url = url;
		}
		
		@Override
		public void run() {
			try
			{
				// The field is replaced on the worker thread; a failure in setDataSource or
				// prepare is printed and nothing starts playing.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.prepare();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() 
		{
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				// With isOpenPlayer true, MusicActivity gets message 700 and any running poll is
				// cancelled; with false, polling starts so the service itself detects the end of
				// the track.
				if (isOpenPlayer) 
				{
					if (MusicActivity.myHandler != null)
					{
						Message message = new Message();
						message.what = 700;
						try {
							Messenger messenger = new Messenger(
									MusicActivity.myHandler);
							messenger.send(message);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					if(handler!=null){
						handler.removeCallbacks(seekBarHandler);
					}
				}
				else 
				{
					handler.post(seekBarHandler);
				}
				MusicActivity.isPlay = true;
				mediaPlayer.start();
				
				// Releasing the player MusicActivity held before storing the new one leaves a
				// single player referenced there.
				if(MusicActivity.mediaPlayer!=null)
				{
					MusicActivity.mediaPlayer.release();
					MusicActivity.mediaPlayer = null;
				}
				MusicActivity.mediaPlayer = mediaPlayer;
			}
		};
	}
	
	
	/**
	 * Counts polls that read 99 percent; it carries over between ticks and is reset only when the
	 * track advances.
	 */
	int countLocal =0;
	Runnable seekBarHandler = new Runnable() {
		@Override
		public void run() {
			try {
				int currentPosition = mediaPlayer.getCurrentPosition();
				int total = mediaPlayer.getDuration();			
				// The integer cast truncates: at 177,000 of 180,000 ms the result is 98, and at
				// 179,500 ms it is 99.
				int progress = (int)((mediaPlayer.getCurrentPosition())*1.0f/total*100);
				
				EagLog.e("progress","本地progress-----------------:"+progress);
				if(progress==99){
					countLocal++;
					// At 99 percent with at most 1000 ms left, progress is treated as 100; 179,500
					// of 180,000 leaves 500 ms and qualifies.
					if(total-currentPosition<=1000){
						progress = 100;
					}					
				}
				
				// The track advances either at 100 percent or after four polls that read 99. On a
				// 300,000 ms track, 99 spans 297,000 to 299,999 ms, so four one-second polls there
				// can advance it before the last 1000 ms.
				if(progress==100||countLocal==4){		
					countLocal = 0;
					MusicFactory.musicActivity.nextMusic(false, false);
					EagLog.e("progress","我是下一首-----------------:"+progress);
					handler.removeCallbacks(seekBarHandler);
					// Polling stops here; starting the next track begins it again.
					return;
				}
				
				// Reschedules itself every 1000 ms until the track advances or the poll is
				// cancelled.
				handler.postDelayed(seekBarHandler, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}
