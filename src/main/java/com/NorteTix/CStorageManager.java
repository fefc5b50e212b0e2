/*
 * Keeps one process-wide manager for per-day files stored as ReportData/<year>/<date number> under
 * the app's base storage directory. Initializ builds it and scans those folders into DateArray, a
 * sorted list of date numbers plus today, and Instance returns the built object. Today's
 * CStorageDetail stays in memory and is saved by WriteToDayData. Earlier days are read on demand
 * through GetStorage and kept in a short list. Time-stamp seeks and removals are handed to
 * CStorageManagerSeek. The manager also holds the builders for the RPM and motion reports being
 * recorded now.
 */
package com.NorteTix;

import android.annotation.SuppressLint;

import com.Proto1Che8.Proto1Che8.TMotionTestReport;
import com.Proto1Che8.Proto1Che8.TRPMTestReport;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class CStorageManager {
	static CStorageManager sReportManager = null;
	static boolean Initilized = false;
	
	/**
	 * Date numbers are year * 10000 + month * 100 + day, ascending after the scan; GetStorage
	 * indexes into this list.
	 */
	ArrayList<Integer> DateArray = new ArrayList<Integer>();
	String BeginDate = "";
	
	/**
	 * Fixed when the manager is built; GetToDayStorage compares the current day against it to
	 * detect a date change.
	 */
	int ToDay = TimeUtils.toDateNum(System.currentTimeMillis());
	String ToDayStr = Integer.toString(ToDay);	
	
	private CStorageDetail ToDayStorage = new CStorageDetail(ToDay);
	
	/**
	 * Past days already read from disk; GetStorage keeps this list at no more than 10 entries.
	 */
	LinkedList<CStorageDetail> StorageList = new LinkedList<CStorageDetail>();  
	CStorageManagerSeek ReportDataManagerSeek = null;  
	
	/**
	 * Set by the Create methods; the Get methods return the latest builder, or null before the
	 * first Create.
	 */
	TRPMTestReport.Builder RPMTestReportNow = null;
	TMotionTestReport.Builder MotionTestReportNow = null;
	
	private CStorageManager(){
		ReportDataManagerSeek = new CStorageManagerSeek(this);
	}
	public static CStorageManager Instance(){
		synchronized (sReportManager) {
			
		}
		return sReportManager;
	}
	public int GetToDay(){
		return ToDay;
	}
	public TRPMTestReport.Builder CreateRPMTestReport(){
		RPMTestReportNow = TRPMTestReport.newBuilder();
		return RPMTestReportNow;
	}
	public TRPMTestReport.Builder GetRPMTestReportNow(){
		return RPMTestReportNow;
	}
	public TMotionTestReport.Builder CreateMotionTestReport(){
		MotionTestReportNow = TMotionTestReport.newBuilder();
		return MotionTestReportNow;
	}
	public TMotionTestReport.Builder GetMotionTestReportNow(){
		return MotionTestReportNow;
	}
	
	/**
	 * Only the first call builds the manager and scans the folders; later calls do nothing.
	 */
	public static void Initializ(){
		if(Initilized == false){
			Initilized = true;
			sReportManager = new CStorageManager();
			sReportManager.InitializThread();
		}
	}
	
	public void InitializThread(){
		File DirName = GetReportSaveDir();
		if(DirName == null){
			return;
		}
		
        File [] YearList = DirName.listFiles();
        boolean HasToday = false;
        for(int i=0;i<YearList.length;i++)
        {
            File YearDir = YearList[i];
            if(YearDir.isDirectory() == false){
                continue;
            }
            int Year = StrToInt(YearDir.getName());
            if(Year < 1000 || Year > 10000){
                continue;
            }
		
            File [] DayList = YearDir.listFiles();
            for(int j=0;j<DayList.length;j++)
            {
                File DayName = DayList[j];
                if(DayName.isFile() == false){
                    // Non-file entries in a year folder are renamed by appending "_" and a random
                    // number below 10000, and are not listed.
                    String NewName = DayName.getName()+ "_" + (int)(Math.random() * 10000);
                    DayName.renameTo(new File(YearDir, NewName));
                    continue;
                }
				
                // StrToInt yields 0 for a non-numeric name, which fails the range check, so such
                // files are ignored, as are non-numeric year folders.
                Integer Day = StrToInt(DayName.getName());
				if((Day >= 10000000) && (Day <= 100000000)){
					DateArray.add(Day);
				}else{
					continue;
				}
				
				if(Day.intValue() == ToDay){
					HasToday = true;
				}
            }
        }
        
		// Today gets an index even when no file exists for it yet.
		if(HasToday == false){
			DateArray.add(ToDay);
		}
		
		// Sorting makes adjacent indices adjacent recorded days, which GetStorageTimeStampNext
		// relies on.
		Collections.sort(DateArray);
        
        ToDayStorage.ReadFrom(CStorageManager.ToFileName(ToDayStr));
        return;
	}
	
	static File GetReportSaveDir(){
		File DirName = CAutoApp.GetBaseStorageDir();
		if(DirName == null){
			return null;
		}
		DirName = new File(DirName, "ReportData");
		if(DirName.exists() != true){
			DirName.mkdir();
		}
		return DirName;
	}
	
	/**
	 * Returns null and raises an alert for strings shorter than 8 characters. Otherwise the first
	 * four characters name the year folder, created if absent, and the first eight name the file.
	 */
	static File ToFileName(CharSequence dateStr){
		File theName = null;
		if(dateStr.length() < 8){
			CAutoApp.Alart(String.format("Invalid FileName[%s]", dateStr));
		}else{
			File DirName = GetReportSaveDir();
			if(DirName != null){
				File DirName1 = new File(DirName, (String) dateStr.subSequence(0, 4));
				if(DirName1.exists() != true){
					DirName1.mkdir();
				}
				String fileName = (String) dateStr.subSequence(0, 8);
				theName = new File(DirName1.getPath(), fileName);
			}
		}
		return theName;
	}
	public CStorageDetail GetToDayStorage(){
		CStorageDetail ret = null;
		// On a date change it writes the old day, saves its summary and starts a new manager.
		int ToDayTmp = CStorageManager.TimeStamp2Int( System.currentTimeMillis());
		if(ToDayTmp == ToDay){
			ret = ToDayStorage;
		}else{
			//The date has changed: save the current data and start a new manager
			CStorageManager.Instance().WriteToDayData();
			CStorageSummery.Instance().Save(ToDayStorage);
			
			// The replacement manager rescans the folders, so the new day enters its DateArray.
			sReportManager = null;
			sReportManager = new CStorageManager();
			sReportManager.InitializThread();
			ret = sReportManager.ToDayStorage;
		}
		return ret;
	}
	public int GetStorageCount(){
		return DateArray.size();
	}
	/**
	 * Indices outside DateArray give null, and today's index is served by GetToDayStorage. Other
	 * days come from the cache, or are read from disk and added to it.
	 */
	public CStorageDetail GetStorage(int Index){
		if(Index >= DateArray.size()){
			return null;
		}
		if(Index < 0){
			return null;
		}
		Integer Day = DateArray.get(Index);
		if(Day.intValue() == ToDay){
			return GetToDayStorage();
		}
		CStorageDetail DataStorage = null;
		for(Iterator<CStorageDetail> it = StorageList.iterator();it.hasNext();)
		{
			DataStorage = it.next();
			if(DataStorage.DateNum == Day.intValue()){
				return DataStorage;
			}
		}
		DataStorage = new CStorageDetail((int)Day);
		File theFile = ToFileName(Day.toString());
		// ReadFrom's result replaces the fresh object; on null nothing is cached.
		DataStorage = DataStorage.ReadFrom(theFile);
		if(DataStorage == null){
			return null;
		}
		StorageList.push(DataStorage);
		if(StorageList.size() > 10){
			StorageList.pop();
		}
		return DataStorage;
	}
	public CStorageDetail GetStorageTimeStamp(long TimeStamp){
		int Day = TimeUtils.toDateNum(TimeStamp);
		if(Day != GetToDay()){
			for(int i=0;i<DateArray.size();i++){
				if(DateArray.get(i).intValue() == Day){
					return GetStorage(i);
				}
			}
			return null;
		}else{
			return GetToDayStorage();
		}
	}
	/**
	 * Next is an offset within the sorted DateArray, so -1 gives the previous recorded day. The
	 * result is null when the time stamp's day is not listed or the offset leaves the list.
	 */
	public CStorageDetail GetStorageTimeStampNext(long TimeStamp,int Next){
		int Day = TimeUtils.toDateNum(TimeStamp);
		for(int i=0;i<DateArray.size();i++){
			if(DateArray.get(i).intValue() == Day){
				int Idx = i + Next;
				if(Idx < 0 || Idx >= DateArray.size()){
					return null;
				}
				return GetStorage(Idx);
			}
		}
		return null;
	}
	
	public void ClearAllTestReport(long TimeStamp){
		CStorageDetail Storage = GetStorageTimeStamp(TimeStamp);
		if(Storage == null){
			return;
		}
		// Reports are removed from the front until none remain; the file is then rewritten under
		// its own name and the summary refreshed.
		while(Storage.getRPMTestReportCount() > 0){
			Storage.removeRPMTestReport(0);
		}
		while(Storage.getMotionTestReportCount() > 0){
			Storage.removeMotionTestReport(0);
		}
		Storage.WriteOrigName();
		CStorageSummery.Instance().Save(Storage);
	}
	
	public void ClearInvalidRPMTestReport(long TimeStamp){
		CStorageDetail Storage = GetStorageTimeStamp(TimeStamp);
		if(Storage == null){
			return;
		}
		// Walking backward keeps each removal from shifting reports not yet checked.
		for(int i=Storage.getRPMTestReportCount()-1;i>=0;i--){
			TRPMTestReport RPMTestReport = Storage.getRPMTestReport(i);
			if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)){
				Storage.removeRPMTestReport(i);
			}
		}
		Storage.WriteOrigName();
		CStorageSummery.Instance().Save(Storage);
	}
	
	public TRPMTestReport RemoveRPMTestReportTimeStamp(long TimeStamp){
		return ReportDataManagerSeek.RemoveRPMTestReportTimeStamp(TimeStamp);
	}
	public TMotionTestReport RemoveMotionTestReportTimeStamp(long TimeStamp){
		return ReportDataManagerSeek.RemoveMotionTestReportTimeStamp(TimeStamp);
	}
	public TRPMTestReport SeekRPMTestReportTimeStamp(long TimeStamp,int NextIdx){
		return ReportDataManagerSeek.SeekRPMTestReportTimeStamp(TimeStamp, NextIdx);
	}
	public TMotionTestReport SeekMotionTestReportTimeStamp(long TimeStamp,int NextIdx){
		return ReportDataManagerSeek.SeekMotionTestReportTimeStamp(TimeStamp, NextIdx);
	}
	
	@SuppressLint("DefaultLocale")
	public void WriteToDayData(){
		File FileName = ToFileName(ToDayStr);
		ToDayStorage.WriteTo(FileName, true);
	}
	
	/**
	 * Month and day are printed without zero padding.
	 */
	static String IntToDateString(int i){
		String str = Integer.toString(i/10000);
		str += "-";
		str += Integer.toString((i%10000)/100);
		str += "-";
		str += Integer.toString(i%100);
		return str;
	}
	public String GetDateStr(int i){
		int v = ToDay;
		if(i >= 0 && i < GetStorageCount()){
			v = DateArray.get(i);
		}
		return IntToDateString(v);
	}
	public static int TimeStamp2Int(long TimeStamp){
		return TimeUtils.toDateNum(TimeStamp);
	}
	public static long Int2TimeStamp(int DateNum){
		int Y = DateNum / 10000;
		// Calendar months start at 0, hence the minus one. Only year, month and day are set, so
		// the hour, minute and second come from the current time.
		int M = DateNum % 10000 / 100 - 1;
		int D = DateNum % 100;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Y);
		c.set(Calendar.MONTH, M);
		c.set(Calendar.DAY_OF_MONTH, D);
		return c.getTimeInMillis();
	}
	/**
	 * Returns 0 when the text is not a valid integer.
	 */
	static int StrToInt(String str){
		int ret = 0;
		try{
			ret = Integer.parseInt(str);
		}catch(NumberFormatException e){
			ret = 0;
		}
		return ret;
	}
}
