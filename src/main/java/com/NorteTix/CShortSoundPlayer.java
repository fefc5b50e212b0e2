/*
 * Plays short alert sounds loaded from app assets through one shared SoundPool. Intitialize must
 * run before Instance, which returns null until then; each call to Intitialize replaces the
 * instance. Each sound id stays -1 when its asset fails to open, and each play method then returns
 * without playing. White noise is tracked by its stream id, so it can be toggled or stopped.
 */
package com.NorteTix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class CShortSoundPlayer
{
	static CShortSoundPlayer sShortSoundPlayer=null;//单实例静态变量
	
    SoundPool soundPool;   
    /**
     * The five asset ids are -1 when loading failed. WhiteNoieStop instead holds the stream id of
     * the looping white noise, and is -1 when nothing is playing.
     */
    int SoundCamera = -1; // id
    int WhiteNoie = -1; // id
    int Beep = -1; // id
    int Brake = -1; // id
    int BrakeShort = -1; // id
    int WhiteNoieStop = -1; // id
    
    Context MyContext;    

    CShortSoundPlayer(Context theContext)
    {
    	// The pool allows only one stream at a time, so a new sound competes with any sound
    	// already playing.
    	soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
    	MyContext=theContext;
    	// Each asset has its own try block, so one missing file does not stop the others from
    	// loading. SoundPool.load is asynchronous, so a sound may not be ready right after
    	// construction.
    	try 
    	{
    		// 得到AssetFileDescriptor对象	
        	AssetFileDescriptor Assetfd = MyContext.getAssets().openFd("camera.wav");
            // 加载音效   
  		    SoundCamera = soundPool.load(Assetfd, 0);
  		    Assetfd.close();
    	}catch(IOException e)   
        {   
            SoundCamera=-1;
        }

    	try 
    	{
    		// 得到AssetFileDescriptor对象	
        	AssetFileDescriptor Assetfd = MyContext.getAssets().openFd("whitenoise.wav");
            // 加载音效   
  		    WhiteNoie = soundPool.load(Assetfd, 0);
  		    Assetfd.close();
    	}catch(IOException e)   
        {   
    		WhiteNoie=-1;
        }
    	
 	
    	try 
    	{
    		// 得到AssetFileDescriptor对象	
        	AssetFileDescriptor Assetfd = MyContext.getAssets().openFd("beep.mp3");
            // 加载音效   
  		    Beep = soundPool.load(Assetfd, 0);
  		    Assetfd.close();
    	}catch(IOException e)   
        {   
    		Beep=-1;
        }
    	
    	try 
    	{
    		// 得到AssetFileDescriptor对象	
        	AssetFileDescriptor Assetfd = MyContext.getAssets().openFd("brake.mp3");
            // 加载音效   
  		    Brake = soundPool.load(Assetfd, 0);
  		    Assetfd.close();
    	}catch(IOException e)   
        {   
    		Brake=-1;
        }
    	   	
    	try 
    	{
    		// 得到AssetFileDescriptor对象	
        	AssetFileDescriptor Assetfd = MyContext.getAssets().openFd("brakeshort.mp3");
            // 加载音效   
  		    BrakeShort = soundPool.load(Assetfd, 0);
  		    Assetfd.close();
    	}catch(IOException e)   
        {   
    		BrakeShort=-1;
        }
    }

    //单例模式,在主程序中必须最先执行Intitialize进行初始化，不然Instance返回null
	public static void Intitialize(Context theContext)
	{
		sShortSoundPlayer=new CShortSoundPlayer(theContext);
	}
	public static CShortSoundPlayer Instance()
	{
		return sShortSoundPlayer;
	}
	
	public void PlayCamera()
	{
	        if (-1 == SoundCamera)   
	            return;  // 播放失败
	       
	        soundPool.play(SoundCamera, 4, 4, 0, 0, 0);  // 播放1次
	}

	/**
	 * Acts as a toggle: the first call starts an endless loop (loop -1), and the next call stops
	 * it.
	 */
	public void PlayWhiteNoise()
	{
		if (-1 == WhiteNoie)   
            return;  // 播放失败       
		
        if (-1 ==WhiteNoieStop)   
        WhiteNoieStop=soundPool.play(WhiteNoie, 1, 1, 0, -1, 0);  // 循环播放，无限次
        else
        {
        	soundPool.stop(WhiteNoieStop);
        	WhiteNoieStop=-1;
        }
	}
	
	/**
	 * Does nothing unless the white noise is playing; after stopping it, the method resumes any
	 * streams that were paused.
	 */
	public void StopPlayWhiteNoise()
	{
  	  	if (-1 != WhiteNoieStop)   
  	  	{
		   	  soundPool.stop(WhiteNoieStop);
		   	  WhiteNoieStop=-1;
		   	  soundPool.autoResume();
  	  	}
	}
	
	/**
	 * SoundPool counts RepeatNum as extra repeats, so passing 2 plays the beep three times.
	 */
	public void PlayBeep(int RepeatNum)
	{
	        if (-1 == Beep)   
	            return;  // 播放失败
	       
	        soundPool.play(Beep, 4, 4, 0, RepeatNum, 0);  // 重复RepeatNum次
	}
	
	public void PlayBrake()
	{
        if (-1 == Brake)    
            return;   // 播放失败   
        soundPool.play(Brake, 4, 4, 0, 0, 0);  // 播放1次
	}
	public void PlayBrakeShort()
	{
        if (-1 == BrakeShort)
            return;   // 播放失败   
        soundPool.play(BrakeShort, 4, 4, 0, 0, 0);  // 播放1次
	}
		
}
