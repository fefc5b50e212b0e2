/*
 * Writes one type of result as text lines into a folder named from CAutoMgr.StartDate. The file is
 * opened lazily on the first write and is flushed after every write. Enable(false) closes the file
 * and blocks further writes. Because FileOutputStream is opened without append, a later reopen
 * (after Enable(true) or Close) truncates the file and starts it again.
 */
package com.NorteTix;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Appends text to LorleLixData/<date>/<time>/<type>.txt, opening the file on the first write.
 */
public class CResultSave
{
	OutputStreamWriter  FileWriter ;
	String ResultType ;
    boolean IsEnabledFlag;
	
	public CResultSave(final String theResultType)
	{
		FileWriter =null;
		ResultType=theResultType;
		IsEnabledFlag=true;
	}
	
	public void Enable(boolean flag)
	{
		IsEnabledFlag=flag;
		if(IsEnabledFlag==false)
		{
			if(FileWriter !=null)
			{
				try
				{
					FileWriter .close();
				}
				catch (IOException e)
				{
				}
				FileWriter=null;
			}
		}
		
	}
	
	/**
	 * Returns 0 only when writing is enabled and a writer is open or was just opened; every other
	 * case returns -1, and the caller then skips the write.
	 */
	int CheckOpen()
	{
		int Ret=-1;
		if(IsEnabledFlag==false)
		{
			Ret=-1;
		}
		else
		{
		if(FileWriter !=null)
		{
			Ret=0;
		}
		else
		{
			String FileName=ResultType+".txt";
			
			Ret=OpenFile(CAutoMgr.StartDate,FileName);
		}
		}
		return Ret;
	}
	
	int OpenFile(CharSequence dateStr,CharSequence fileName)
	{
		int Ret=-1;

		// dateStr must have at least 14 characters: characters 0 to 7 name the date folder and 8
		// to 13 name the time folder. A shorter string throws StringIndexOutOfBoundsException.
		CharSequence SequenceDate=dateStr.subSequence(0, 8);
		CharSequence SequenceTime=dateStr.subSequence(8, 14);
        // 得到SD卡的目录,得到存放我们文件的文件夹
        if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED))
        {
        	//取得扩展存储根目录
        	File FilePath = Environment.getExternalStorageDirectory(); 
            if (FilePath != null)
            {
                //创建UQCheData目录,若不存在，则建立它
            	File DirName = new File(FilePath,"LorleLixData");
                // Folders are created one level at a time and mkdir results are ignored. If a
                // level is missing, the FileOutputStream call fails, the error is caught, and -1
                // is returned.
                if (!DirName.exists())
                {
                	DirName.mkdir();
                }              
                //创建UQCheData/dateStr目录,若不存在，则建立它 
            	DirName = new File(FilePath,"LorleLixData/"+SequenceDate);
                if (!DirName.exists())
                {
                	DirName.mkdir();
                }     
                //创建UQCheData/dateStr/sequence目录,若不存在，则建立它 
            	DirName = new File(FilePath,"LorleLixData/"+SequenceDate+"/"+SequenceTime);
                if (!DirName.exists())
                {
                	DirName.mkdir();
                }     
                //创建指定文件于UQCheData/dateStr/sequence目录
            	File saveFile = new File(DirName.getPath(),fileName.toString());
                try
                {
        			FileOutputStream outStream = new FileOutputStream(saveFile);
        			FileWriter = new OutputStreamWriter(outStream);    			
        			Ret=0;
                }
                catch (IOException e)
                {
                	e.printStackTrace();
                }
            }
        }    
		return Ret;
	}

	
	/**
	 * Writes the string exactly as given, with no timestamp or newline added, and does nothing
	 * when CheckOpen fails.
	 */
	public void WriteOBD(String str)
	{
		if(CheckOpen()==0)
		{
			try
			{
				FileWriter.append(str);
				FileWriter.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}	
		}
	}
	
	public void WriteRPM(int RPM,int Speed,int EngineLoad)
	{
		if(CheckOpen()==0)
		{
			// Each line has the form "<time> RPM Speed EngineLoad" followed by a newline, with the
			// time coming from TimeUtils.TimeStr.
			String StrTmp=String.format("%s %d %d %d\n", 
					TimeUtils.TimeStr(),
					RPM,Speed,EngineLoad);
			try
			{
				FileWriter.append(StrTmp);
				FileWriter.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}	
		}
	}
	
	void Close()
	{
		try
		{
			FileWriter .close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Clearing the writer makes the next write reopen, and so truncate, the file.
		FileWriter =null;
	}
}
