/*
 * Replays recorded samples from a text file. Read opens the file lazily and keeps it open between
 * calls, so successive calls continue where the last one stopped. Close resets the reader, so the
 * next Read starts again from the first line.
 */
package com.NorteTix;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads samples from LorleLixTest/1/<type>.txt on external storage, opening the file on the first
 * Read.
 */
public class CResultRead
{
	String ResultType;
	BufferedReader FileReader ;
	
	public CResultRead(final String theResultType)
	{
		ResultType=theResultType;
		FileReader =null;
	}
	
	int CheckOpen()
	{
		int Ret=-1;
		if(FileReader !=null)
		{
			Ret=0;
		}
		else
		{
			String FileName=ResultType+".txt";
			
			Ret=OpenFile(FileName);
		}
		return Ret;
	}
	

	/**
	 * Returns -1 without creating anything when storage is not mounted or the folder or file is
	 * missing.
	 */
	int OpenFile(CharSequence fileName)
	{
		int Ret=-1;

		String sdStatus = Environment.getExternalStorageState();

        if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
        {
        	return Ret;
        }
        File FilePath = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        if (FilePath != null)
        {
        	File DirName = new File(FilePath,"LorleLixTest/1/");
            if (DirName.exists())
            {
            	File saveFile = new File(DirName.getPath(),fileName.toString());
            	
            	try
				{
					FileReader = new BufferedReader(new FileReader(saveFile));
					Ret=0;
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
            }
        }
		return Ret;
	}
	
	/**
	 * data must hold three floats per timestamp slot. If the file cannot be opened, the method
	 * returns 0, which looks the same as an empty file.
	 */
	public int Read(long[] timestamp,float[] data)
	{	
		if(CheckOpen()!=0)
		{
			return 0;
		}
		for(int i=0;i<timestamp.length;i++)
		{
			String StrTmp=null;
			try
			{
				StrTmp=FileReader.readLine();
				if(StrTmp==null)
				{
					return i;
				}	
			}
			catch (IOException e)
			{
				return i;
			}
			
			// A line must split on single spaces into exactly 5 fields; field 0 is ignored. For
			// example, "x 123 0.1 0.2 9.8" gives timestamp 123 and data 0.1, 0.2, 9.8. A
			// non-numeric field throws NumberFormatException, which is not caught here.
			String[] strarray=StrTmp.split(" ");
			
			if(5!=strarray.length)
			{
				return i;
			}

			timestamp[i]=Long.parseLong(strarray[1]);
			for(int j=0;j<3;j++)
			{
				data[i*3+j]=Float.parseFloat(strarray[j+2]);
			}
		}
		return  timestamp.length;
	}

	void Close()
	{
		if(FileReader !=null)
		{
			try
			{
				FileReader .close();
			}
			catch (IOException e)
			{
			}
			FileReader =null;
		}
	}
}
