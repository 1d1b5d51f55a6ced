/*
 * Plays part of an audio file with MediaPlayer, from a start offset and optionally up to an end
 * offset, and reports the end to the caller's completion listener. A start method builds the
 * player and seeks; the seek-complete callback starts playback and schedules stopTask, which calls
 * stop(true) after endTime minus startTime milliseconds. The complete and error listeners, stop
 * and the timer task all cancel stopTask and share the released flag. isMediaValid probes a path
 * with its own short-lived player.
 */
package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ECMediaPlayer {
	
	private MediaPlayer mediaPlayer;
	
	private	OnCompletionListener inputComplete						= null;

	private OnErrorListener inputError								= null;
	
	private boolean released										= false;
	
	/**
	 * Playback begins only in the seek-complete callback. Example: startTime 2000 and endTime 5000
	 * give sleepTime 3000, so playback stops 3 seconds after the seek finishes; an endTime of
	 * Integer.MAX_VALUE plays to the end.
	 */
	public void start(Context application, String cachedAudioFile, String audioAmazonUrl, OnCompletionListener inputNotify, OnErrorListener errorListener, int startTime, final int endTime){
		this.inputComplete				= inputNotify;
		this.inputError					= errorListener;
		final int sleepTime				= endTime - startTime;
		mediaPlayer 					= MediaPlayer.create(application.getApplicationContext(), Uri.parse(cachedAudioFile));  
		// Fall back to the remote audio when the cached file can't be played
		if(mediaPlayer==null)
		{
			mediaPlayer 				= new MediaPlayer();
		    try
		    {
		        mediaPlayer.reset();
		        mediaPlayer.setDataSource(audioAmazonUrl);
		        
		        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        
		        // Prepares synchronously. If preparation fails, the seekTo below throws
		        // IllegalStateException, which is reported to the error listener.
		        mediaPlayer.prepare();
		    }
		    catch(IllegalArgumentException e)
		    {
		        e.printStackTrace();
		    }
		    catch(SecurityException e)
		    {
		        e.printStackTrace();
		    }
		    catch(IllegalStateException e)
		    {
		        e.printStackTrace();
		    }
		    catch(IOException e)
		    {
		        e.printStackTrace();
		    } 
	
		}// end if(mediaPlayer==null)
		
		mediaPlayer.setOnCompletionListener(complete);
		mediaPlayer.setOnErrorListener(error);
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener(){

			@Override
			public void onSeekComplete(MediaPlayer mediaPlayer) {
				mediaPlayer.start();
				if(endTime<Integer.MAX_VALUE && stopTimer!=null){
					//START TIMER
					stopTimer.schedule(stopTask, sleepTime);
					// A TimerTask can be scheduled only once, so clearing stopTimer keeps a later
					// seek completion on this instance from scheduling it again.
					stopTimer = null;
				}
				
			}
			
		});
		
		try{
			mediaPlayer.seekTo(startTime);
		}catch(IllegalStateException e){
			// Going through the error listener cancels the stop task and releases the player, as
			// for any playback error.
			error.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}
	
	Timer stopTimer = new Timer();
	TimerTask stopTask = new TimerTask(){

		@Override
		public void run() {
			stop(true);
		}
		
	};
	
	/**
	 * Unlike the other start, this one sets no error listener, and a failing seekTo is not caught.
	 */
	public void start(Context application, String path, OnCompletionListener inputNotify, int startTime, final int endTime){
		this.inputComplete				= inputNotify;
		final int sleepTime				= endTime - startTime;
		mediaPlayer 					= MediaPlayer.create(application.getApplicationContext(), Uri.parse(path));  
		// A path that can't be opened ends at once, as a finished clip.
		if(mediaPlayer==null){
			released					= true;
			complete.onCompletion(null);
			return;
		}
		
		mediaPlayer.setOnCompletionListener(complete);
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener(){

			@Override
			public void onSeekComplete(MediaPlayer mediaPlayer) {
				mediaPlayer.start();
				if(endTime<Integer.MAX_VALUE && stopTimer!=null){
					//START TIMER
					stopTimer.schedule(stopTask, sleepTime);
					stopTimer = null;
				}
				
			}
			
		});
		
		mediaPlayer.seekTo(startTime);
	}
	
	public void stop(){
		stop(false);
	}
	
	/**
	 * The completion call comes after the release, so complete forwards to the caller but skips
	 * its own release; inputComplete is cleared afterwards so later callbacks reach no one.
	 */
	private void stop(boolean andSendComplete){
		stopTask.cancel();
		if(!released){
			try{
				mediaPlayer.stop();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
			try{
				mediaPlayer.release();
			}catch(IllegalStateException e){
				e.printStackTrace();
			}finally{
				released						= true;
			}
		}
		if(andSendComplete) complete.onCompletion(mediaPlayer);
		inputComplete						= null;
	}
	
	public void stop_Play()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			stopTask.cancel();
			mediaPlayer.stop();
			mediaPlayer.release();
			released = true;
			mediaPlayer = null;
			Log.e("TAG", "media销毁");
		}
	}
	
	private final OnCompletionListener complete	= new OnCompletionListener(){
		public void onCompletion(MediaPlayer mp) {
			stopTask.cancel();
			if(inputComplete!=null)inputComplete.onCompletion(mp);
			// The check avoids a second release and skips the null player passed when a path can't
			// be opened.
			if(!released){
				mp.release();
				released	= true;
			}
		}
		
	};
	
	private final OnErrorListener error		= new OnErrorListener(){

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stopTask.cancel();
			if(inputError!=null)inputError.onError(mp, what, extra);
			mp.release();
			released	= true;
			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
		
	};
		   
	// 销毁已经被检查过的mediaPlayer
	private static MediaPlayer mediaPlayerCheck;
	/**
	 * The finally block resets and releases the probe player in both outcomes, before the false
	 * return.
	 */
	public static boolean isMediaValid(Context context, String path)
	{
		try
		{
			// 1.创建MediaPlayer对象
			mediaPlayerCheck = new MediaPlayer();
			// 2.设置路径获得需要播放的资源
			mediaPlayerCheck.setDataSource(context, Uri.parse(path));
			// 3.准备播放
			mediaPlayerCheck.prepare();
		} catch (Exception e)
		{
			return false;
		} finally
		{
			mediaPlayerCheck.reset();
			mediaPlayerCheck.release();
			mediaPlayerCheck = null;
		} 
		return true;
	}
}
