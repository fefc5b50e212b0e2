/*
 * Computes where a result file of a given type would be saved, following the same date and time
 * folder layout as CResultSave but without opening any file. GetFileName uses CAutoMgr.StartDate,
 * so that value must already be set. The method returns null only when external storage is not
 * mounted.
 */
package com.NorteTix;

import android.os.Environment;

import java.io.File;
import java.io.OutputStreamWriter;

/**
 * Builds the result file path under LorleLixData/<date>/<time>/ without opening it; creates the
 * folders as it goes.
 */
public class CResultSaveFileName
{
	OutputStreamWriter  FileWriter ;
	String ResultType ;
    boolean IsEnabledFlag;
	
	public CResultSaveFileName(final String theResultType)
	{
		FileWriter =null;
		ResultType=theResultType;
		IsEnabledFlag=true;
	}

	
	String GetFileName()
	{
    	return GetOpenFileName(CAutoMgr.StartDate,ResultType+".txt");
	}

    /**
     * Path of LorleLixData, created if missing; null when storage is not mounted.
     */
    public static String GetBasePath()
    {
    	String Ret=null;
        if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED))
        {
        	//取得扩展存储根目录
        	File FilePath = Environment.getExternalStorageDirectory(); 
            if (FilePath != null)
            {
                //创建UQCheData目录,若不存在，则建立它
            	File DirName = new File(FilePath,"LorleLixData");
                if (!DirName.exists())
                {
                	DirName.mkdir();
                } 
                // The path is returned even if mkdir failed, so callers may receive a folder that
                // does not exist.
                Ret=DirName.getPath();
            }
        }
    	return Ret;
    }

	String GetOpenFileName(CharSequence dateStr,CharSequence fileName)
	{
		String Ret=null;

		// Same rule as when saving: at least 14 characters, split into a date part (0 to 7) and a
		// time part (8 to 13).
		CharSequence SequenceDate=dateStr.subSequence(0, 8);
		CharSequence SequenceTime=dateStr.subSequence(8, 14);

        String BasePath=GetBasePath();
        if(BasePath==null)
        {
        	return Ret;
        }
        //基础目录,若不存在，则建立它
        File DirName = new File(BasePath);
        // GetBasePath has already tried to create this folder, so this check only repeats that
        // attempt.
        if (!DirName.exists())
        {
        	DirName.mkdir();
        }              
        //创建基础目录/dateStr目录,若不存在，则建立它 
        DirName = new File(DirName,SequenceDate.toString());
        if (!DirName.exists())
        {
        	DirName.mkdir();
        }     
        //创建基础目录/dateStr/sequence目录,若不存在，则建立它 
        DirName = new File(DirName,SequenceTime.toString());
        // mkdir results are ignored, so the returned path can point into folders that were never
        // created.
        if (!DirName.exists())
        {
        	DirName.mkdir();
        }     
        //指定文件于基础目录/dateStr/sequence目录
        File saveFile = new File(DirName.getPath(),fileName.toString());
        // Only the path string is returned; the file itself is neither created nor opened.
        Ret=saveFile.getPath();	
		return Ret;
	}

}
