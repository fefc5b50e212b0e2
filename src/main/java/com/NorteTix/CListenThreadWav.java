/*
 * Records 16-bit mono audio at 8000 Hz on its own max-priority thread and pushes each chunk to a
 * CCalcAnylizerWav until StopRunning clears the flag. The audio source depends on the manufacturer
 * and on the external-mic setting. A pause counter can hold capture, sleeping one second per step.
 */
package com.NorteTix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;

import com.PrisaTro.CCalcAnylizerWav;

public class CListenThreadWav extends Thread
{
	int fs=8000;
	CCalcAnylizerWav AnylizerWav=null;
	int PauseNum=0;
	/**
	 * Volatile so the recording loop sees the change made by StopRunning.
	 */
	volatile boolean IsRunning=true;
	public CListenThreadWav(CCalcAnylizerWav AnylizerWav)
	{
		this.AnylizerWav=AnylizerWav;
	}
	public void StopRunning()
	{
		IsRunning=false;
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	AudioRecord CreateAudioRecord(int fs,int bufferSize)
	{		
		boolean IsExtMic=CAutoApp.GetIsExtMic();
		String PhoneModel=Build.MANUFACTURER;
        PhoneModel=PhoneModel.toUpperCase();
		int MicChannle=AudioSource.MIC;
		// Xiaomi uses the camcorder microphone unless an external mic is set, Samsung the plain
		// microphone, and others the voice-recognition source.
		if(PhoneModel.contains("XIAOMI"))//小米 
		{
			if(IsExtMic)
				MicChannle=AudioSource.MIC;
			else
				MicChannle=AudioSource.CAMCORDER;
		}else
		if(PhoneModel.contains("SAMSUNG"))//三星
		{
			MicChannle=AudioSource.MIC;
		}else//其他
			MicChannle=AudioSource.VOICE_RECOGNITION;
		AudioRecord audioRecord=
				new AudioRecord(MicChannle, fs, 
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize*8);
		return audioRecord;
	}	
	int hdlAudioRecord()
	{
		final int bufferSize = AudioRecord.getMinBufferSize(fs, AudioFormat.CHANNEL_IN_MONO, 
		                           AudioFormat.ENCODING_PCM_16BIT);		

		AudioRecord audioRecord=CreateAudioRecord(fs,bufferSize*4);
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			audioRecord.release();
			return -1;
		}

		short[] buffer = new short[bufferSize];
	    // This first chunk is read but not pushed.
	    audioRecord.read(buffer, 0, bufferSize);
		while(IsRunning)
		{
			//暂停时每秒减一次计数，直到恢复采集
			if(PauseNum>=10&&IsRunning)
			{
				PauseNum--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				continue;
			}			
		    audioRecord.read(buffer, 0, bufferSize);
		    AnylizerWav.Push(buffer);
		}
		// Reached after the flag clears and the current read finishes.
		audioRecord.stop();
        audioRecord.release();
        return 0;
	}

	@Override
	public void run()
	{
		setPriority(MAX_PRIORITY);
		final int bufferSize = AudioRecord.getMinBufferSize(fs, AudioFormat.CHANNEL_IN_MONO, 
		                           AudioFormat.ENCODING_PCM_16BIT);
		
		// getMinBufferSize returns a negative error code for unsupported parameters, and then
		// nothing is recorded.
		if(bufferSize>0)
		{
			hdlAudioRecord();
		}
	}
}
