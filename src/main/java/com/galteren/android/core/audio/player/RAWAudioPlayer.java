/*
 * Streams a raw 16 kHz mono 16-bit PCM file to an AudioTrack on its own thread, playing only the
 * bytes between a start and an end time. The constructor builds the track and resets the shared
 * over flag; run skips to the start, copies the file chunk by chunk, cuts at the end point, then
 * releases the track and calls the listener.
 */
package com.galteren.android.core.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galteren.android.core.audio.StatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RAWAudioPlayer extends Thread {
	
	private StatusListener listener;
	private File file;
	private static final int BUFFER_SIZE									= android.media.AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	
	private static final int CHANNELS										= AudioFormat.CHANNEL_OUT_MONO;
	/**
	 * 16000 samples per second times 2 bytes, divided by 1000, gives 32 bytes per millisecond.
	 */
	private static final long BYTES_PER_MILLISECOND							= 32;
	private long startTimeMS												= 0L;
	private long endTimeMS													= -1L;
	
	private AudioTrack audioTrack 											= null;

	public RAWAudioPlayer(File raw, StatusListener listener, long startTimeMS, long endTimeMS) {
		this.listener													= listener;
		this.file														= raw;
		this.startTimeMS												= startTimeMS;
		this.endTimeMS													= endTimeMS;
		over															= 0;
		
		audioTrack 														= new AudioTrack(AudioManager.STREAM_MUSIC, 16000, CHANNELS, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE*2, AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
	}
	
	/**
	 * Shared by all players: setting it to -1 stops the loop at the next chunk, and creating any
	 * player sets it back to 0.
	 */
	public static volatile int over = 0;
	@Override
	public void run() {
		boolean normal								= true;
		FileInputStream fis							= null;
		try {
			fis										= new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			listener.onError("Could not open audio file.");
			audioTrack.release();
			return;
		}
		// bytes that still have to be skipped before playback starts
		int read									= 0;
		byte[] buffer								= new byte[BUFFER_SIZE];
		// Example: startTimeMS 1000 gives startPoint 32000; bytes that skip left behind are
		// dropped from the first chunks.
		int startPoint								= (int) (BYTES_PER_MILLISECOND * startTimeMS);
		try {
			if(startTimeMS>0) read					= startPoint - (int) fis.skip(startPoint);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		int endPoint									;
		if(endTimeMS==-1)
		{
			endPoint									=  Integer.MAX_VALUE ;
		}else
		{
			endPoint									=  (int) (endTimeMS*BYTES_PER_MILLISECOND);
		}
		
		try {
			// byteCounter counts from startPoint, so it is compared with the absolute end offset.
			// Example: endPoint 96000, byteCounter 95000 and len 2048 give total 97048 and remnant
			// 1048, so 1000 bytes are written.
			int byteCounter							= startPoint;
			int count								= fis.read(buffer);
			audioTrack.play();
			while (count != -1)
			{
				if(over==-1) break;
				if (read >= count) {
					
					read							-= count;
				}
				else
				{
					int len						= count - read;
					int total					= byteCounter+len;
					if(total>=endPoint){
						int remnant					= total - endPoint;
						audioTrack.write(buffer, read, len - remnant);
						break;
					}
					byteCounter					= total;
					audioTrack.write(buffer, read, len);
					read									= 0;
				}
				count								= fis.read(buffer);
			}
		} catch (IOException e) {
			listener.onError("Error streaming audio.");
			normal									= false;
		}
		audioTrack.stop(); 
		audioTrack.release();
		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// onComplete runs on a normal end and after a stop through over, but not after a read
		// error.
		if(normal) listener.onComplete(null);
	}
}
