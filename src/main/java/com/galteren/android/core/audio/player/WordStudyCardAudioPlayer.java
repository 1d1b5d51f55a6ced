/*
 * Plays either a raw audio resource or a real-voice recording through one static MediaPlayer,
 * building the player on a named pool from ThreadPoolManager. isMediaPlayerThreadRunning makes
 * play calls do nothing while an earlier one is pending or playing. The released flag lets stop()
 * cancel playback even before the background task has created the player. On completion an
 * EventBus event is posted, its type chosen by the listener in use.
 */
package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;

import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayPhonemesEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlaySingleWordRecordEvent;
import com.galteren.android.core.newdesign.util.threadpool.ThreadPoolManager;

import de.greenrobot.event.EventBus;

public class WordStudyCardAudioPlayer
{

	private static MediaPlayer mediaPlayer;
	/** 标识线程池现在是否在播放 */
	private static boolean isMediaPlayerThreadRunning = false;
	
	/**
	 * stop() sets this, and the background task checks it after building the player, so a stop
	 * that arrives during creation releases the new player instead of starting it.
	 */
	private static boolean released = false;
	/** 播放音标进程 */
	private static final String THREAD_PLAY_SYMBOL = "播放英标方法线程";
	/** 播放单词进程 */
	private static final String THREAD_PLAY_WORD = "播放单词方法线程";
	
	private static final OnCompletionListener complete = new OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			if (!released)
			{
				mp.release();
				released = true;
			}
			// Clearing the flag lets the next play call run; the event is posted after release.
			isMediaPlayerThreadRunning = false;
			
			EcWordStudyCardPlayPhonemesEvent event = new EcWordStudyCardPlayPhonemesEvent();
			EventBus.getDefault().post(event);
		}
	};
	
	private static final OnCompletionListener completeWordAudio = new OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			if (!released)
			{
				mp.release();
				released = true;
			}
			isMediaPlayerThreadRunning = false;
			
			EcWordStudyCardPlaySingleWordRecordEvent event = new EcWordStudyCardPlaySingleWordRecordEvent();
			EventBus.getDefault().post(event);
		}
		
	};
	
	private static final OnErrorListener error = new OnErrorListener()
	{
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			mp.release();
			released = true;
			isMediaPlayerThreadRunning = false;
			// Returning true marks the error handled, so no completion listener runs and no event
			// is posted after an error.
			return true;
		}
	};
	
	/** 播放音标 */
	public static void play(final Context context, final int audioSource)
	{
		if (!isMediaPlayerThreadRunning)
		{
			isMediaPlayerThreadRunning = true;
			released = false;
			final Context appContext = context.getApplicationContext();			
			ThreadPoolManager.getInstance().getAndCreateThreadPool(THREAD_PLAY_SYMBOL).execute(new Runnable()
			{
				@Override
				public void run()
				{
					// audioSource is a raw resource id; no error listener is set on this player.
					mediaPlayer = MediaPlayer.create(appContext, audioSource);
					if (mediaPlayer == null)
					{
						isMediaPlayerThreadRunning = false;
						return;
					}
					if (released)
					{
						mediaPlayer.release();
						return;
					}
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(complete);
				}
			});
		}
		
	}
	
	/** 播放真人发音 */
	public static void play(final Context context, final String audioUrl, final boolean isClicked)
	{
		if (audioUrl == null)
		{
			return;
		}
		if (!isMediaPlayerThreadRunning)
		{
			isMediaPlayerThreadRunning = true;
			released = false;
			final Context appContext = context.getApplicationContext();
			
			ThreadPoolManager.getInstance().getAndCreateThreadPool(THREAD_PLAY_WORD).execute(new Runnable()
			{
				@Override
				public void run()
				{
					mediaPlayer = MediaPlayer.create(appContext, Uri.parse(audioUrl));
					if (mediaPlayer != null)
					{
						if (released)
						{
							mediaPlayer.release();
							return;
						}
						mediaPlayer.start();
						// isClicked picks the posted event: true posts the phonemes event, false
						// the single-word-record event.
						if (isClicked)
						{
							mediaPlayer.setOnCompletionListener(complete);
						}
						else
						{
							
							mediaPlayer.setOnCompletionListener(completeWordAudio);
						}
						mediaPlayer.setOnErrorListener(error);
					}
					else
					{
						isMediaPlayerThreadRunning = false;
					}
				}
			});
		}
	}

	/** 停止播放 */
	public static void stop()
	{
		if (!released && mediaPlayer != null)
		{
			try
			{
				mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
			}
			mediaPlayer.release();
			released = true;
		}
		// Set even with no player yet, so a task still creating one releases it at once.
		released = true;
		isMediaPlayerThreadRunning = false;
		
		// Both pools are shut down by name, so pending tasks stop along with playback.
		ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAY_WORD);
		ThreadPoolManager.getInstance().shutdownThreadPool(THREAD_PLAY_SYMBOL);
	}
	
}
