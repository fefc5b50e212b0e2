/*
 * Runs in the background at the lowest priority, writing 8000 Hz PCM buffers from the interface
 * into AudioRec files. When a file passes its size limit or the source returns null, a WAV header
 * is written at the start of the file using the byte count. The thread reports its exit through
 * SaveThreadExited on both ways out.
 */
package com.NorteTix;

public class CSaveThreadWav extends Thread
{
	WavSaveThreadInterface ThreadInterface;
	byte[] Header;
	
	public CSaveThreadWav(WavSaveThreadInterface inThreadInterface)
	{
		ThreadInterface=inThreadInterface;
    	Header=null;
	}

	
	int CheckOpen()
	{
		return 0;
	}
	
	 @Override
	 public void run() 
	 {
		int fs=8000;
		 int PCMSize=0;
		 setPriority(Thread.MIN_PRIORITY);
		 AudioRec rec=new AudioRec(fs);
		 while(rec.CheckOpen()==0)//文件打开成功则继续写入
		 {
			  short[] Buff=ThreadInterface.GetWavSaveBuff();
			  if(Buff!=null)
			  {
				  // Each sample adds 2 bytes, so a buffer of 4000 samples adds 8000 bytes.
				  PCMSize+=Buff.length*2;
				  rec.Write(Buff, Buff.length);	
				  if(PCMSize>15000000)//超过上限则结束当前文件
				  {
					  Header=WaveHeader.GetWaveHead(PCMSize,fs);//writer head to wav
					  rec.RewindWrite(Header);
					  rec.Close();
					  // The count is reset so the next file's header covers only its own data.
					  PCMSize=0;
				  }
			  }
			  else
			  {
				  Header=WaveHeader.GetWaveHead(PCMSize,fs);//writer head to wav
				  rec.RewindWrite(Header);
				  rec.Close();
				  ThreadInterface.SaveThreadExited();
				  return;
			  }	  	  
		 }
		 ThreadInterface.SaveThreadExited();//线程出现异常，通知主线程
	 }	
}
