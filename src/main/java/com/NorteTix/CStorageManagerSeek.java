/*
 * Finds stored RPM or motion test reports by timestamp across the per-day storages that a
 * CStorageManager holds, and steps to the neighbouring report in either direction. The
 * two-argument seek walks the manager's DateArray to the first day at or after the timestamp's
 * day. It then scans that day's reports for the first timestamp at or after the target, or falls
 * back to index 0 of the next day. The directional seek moves from that position across days, and
 * uses the manager's in-progress report when the timestamp is zero or a forward walk passes the
 * last day. Removal reuses the plain seek, needs an exact timestamp match, and then rewrites and
 * saves the storage.
 */
package com.NorteTix;

import com.Proto1Che8.Proto1Che8.TMotionTestReport;
import com.Proto1Che8.Proto1Che8.TRPMTestReport;

public class CStorageManagerSeek {

	enum DataType{
		DataTypeRPMTest,
		DataTypeMotionTest
	}

	CStorageManager ReportManager = null;
	
	CStorageManagerSeek(CStorageManager o) {
		ReportManager = o;
	}
	
	/**
	 * Holds either a stored position (the day storage, its index in DateArray, the report index
	 * within that day and the hit's timestamp) or only CurrTest for the in-progress report;
	 * callers check CurrTest first.
	 */
	class CSeekIdx {
		CStorageDetail Storage = null;
		long TimeStamp = 0;
		int DateIdx = 0;
		int TimeIdx = 0;
		
		Object CurrTest = null;
		
		CSeekIdx(CStorageDetail s, long t, int date, int tim) {
			Storage = s;
			TimeStamp = t;
			DateIdx = date;
			TimeIdx = tim;
		}
		
		CSeekIdx(Object test) {
			CurrTest = test;
		}
	}
	
	int GetTestCount(DataType d, CStorageDetail st) {
		int count = 0;
		switch (d) {
		case DataTypeRPMTest:
			count = st.getRPMTestReportCount();
			break;
		case DataTypeMotionTest:
			count = st.getMotionTestReportCount();
			break;
		}
		
		return count;
	}
	
	/**
	 * Gives 0 when there is no report at idx, so a zero result also means a missing report.
	 */
	long GetTimeStamp(DataType d, CStorageDetail st, int idx) {
		long t = 0;
		switch (d) {
		case DataTypeRPMTest:
			TRPMTestReport rpmReport = st.getRPMTestReport(idx);
			if (rpmReport != null) {
				t = rpmReport.getTimeStamp();
			}
			break;
		case DataTypeMotionTest:
			TMotionTestReport motionReport = st.getMotionTestReport(idx);
			if (motionReport != null) {
				t = motionReport.getTimeStamp();
			}
			break;
		}
		return t;
	}
	
	public CSeekIdx SeekTimeStamp(DataType dataType, long timeStamp) {
		if (0 == timeStamp) {
			return null;
		} else {
			// The yyyyMMdd string becomes an int that is compared directly with the DateArray
			// entries.
			String dateString = TimeUtils.format("yyyyMMdd", timeStamp);
			int date = Integer.valueOf(dateString);
			CStorageDetail storage = null;
			int dateIdx = -1;
			// Takes the first entry at or after the target day, which is the nearest one only if
			// DateArray is kept in ascending order.
			for (int i = 0; i < ReportManager.DateArray.size(); ++i) {
				int iday = ReportManager.DateArray.get(i);
				if (iday >= date) { // 最接近、且大于该时间
					storage = ReportManager.GetStorage(i);
					dateIdx = i;
					break;
				}
			}
			
			if (storage == null) {
				return null;
			}
			
			int num = GetTestCount(dataType, storage);
			// On a later day every report passes the test, so the hit is index 0.
			for (int i = 0; i < num; ++i) {
				long t = GetTimeStamp(dataType, storage, i);
				if (t >= timeStamp) {
					return new CSeekIdx(storage, t, dateIdx, i);
				}
			}
			
			// 最接近时刻在历史数据中不存在
			// 选下一日0号
			dateIdx++;
			// A null storage means there is no later day; the timestamp read at index 0 is 0 if
			// that day has no reports.
			storage = ReportManager.GetStorage(dateIdx);
			if (storage == null) {
				return null;
			}
			
			long timestamp = GetTimeStamp(dataType, storage, 0);
			return new CSeekIdx(storage, timestamp, dateIdx, 0);
		}
	}
	
	Object GetCurrTestReport(DataType type) {
		if (ReportManager == null)
			return null;
		Object testreport = null;
		switch (type) {
		case DataTypeRPMTest:
			if (ReportManager.RPMTestReportNow!=null)
				testreport = ReportManager.RPMTestReportNow.build();
			break;
		case DataTypeMotionTest:
			if (ReportManager.MotionTestReportNow!=null)
				testreport = ReportManager.MotionTestReportNow.build();
			break;
		}
		return testreport;
	}
	
	public CSeekIdx SeekTimeStamp(DataType dataType, long timeStamp, int seekDirection /*-1上，0不动，1下*/){
		CSeekIdx idx = null;
		if (0 == timeStamp) { //空时间
			idx = new CSeekIdx(GetCurrTestReport(dataType));
		} else {
			// The plain seek returns the first report at or after the target, and the cases below
			// adjust from there.
			idx = SeekTimeStamp(dataType, timeStamp);
			if (idx == null) { //没找到
				if (seekDirection == 0) { //不动则所有时间都不对
					return null;
				} else if (seekDirection > 0){//下个所有时间都不对，加在现在最大上
					idx = new CSeekIdx(GetCurrTestReport(dataType));
				} else { // seekDirection < 0 //上个所有时间都不对，加在0
					// Starts one past the last index and walks down, taking the last report of the
					// newest day that has any; TimeStamp stays 0.
					for (int i = ReportManager.DateArray.size(); i >= 0; --i) {
						CStorageDetail storage = ReportManager.GetStorage(i);
						if (storage != null) {
							int index = GetTestCount(dataType, storage)-1;
							if (index >= 0) {
								idx = new CSeekIdx(storage, 0, i, index);
								break;
							}
						}
					}
				}
			} else {
				if (seekDirection == 0) {
					// Exact mode rejects a hit that lies after the target.
					if (idx.TimeStamp != timeStamp) {
						return null;
					}
				} else if (seekDirection > 0) {
					// Only an exact hit moves on; a later hit already is the next report. With
					// reports at 100 and 200, seeking 100 gives index 1 (200), and seeking 150
					// keeps index 1.
					if (idx.TimeStamp <= timeStamp) {
						idx.TimeIdx++;
						int nums = GetTestCount(dataType, idx.Storage);
						if (idx.TimeIdx > nums-1) {
							// Past the day's end, days are advanced and empty ones are skipped;
							// TimeStamp is not updated.
							idx.TimeIdx = 0;
							do { //一直前进，直到找到有报告的日期
								idx.DateIdx++;
								idx.Storage = ReportManager.GetStorage(idx.DateIdx);
								if (idx.Storage != null) {
									if (GetTestCount(dataType, idx.Storage) > 0) {
										return idx;
									}
								} else {
									// Running out of days gives the in-progress report.
									idx = new CSeekIdx(GetCurrTestReport(dataType));//在前进的时候碰到尽头，最后做报告好了
									break;
								}
							} while(true);
						}
					}
				} else if (seekDirection < 0) {
					// The hit is the first report at or after the target, so the index before it
					// is the previous report; reaching the first day with nothing earlier gives
					// null.
					idx.TimeIdx--;
					if (idx.TimeIdx < 0) {
						do { //一直后退，直到找到有报告的日期
							idx.DateIdx--;
							idx.Storage = ReportManager.GetStorage(idx.DateIdx);
							if (idx.Storage!=null) {
								idx.TimeIdx = GetTestCount(dataType, idx.Storage)-1;
								if (idx.TimeIdx >= 0) {
									return idx;
								}
							} else {
								return null;
							}
						} while(true);
					}
				}
			}
		}
		
		return idx;
	}

	/**
	 * CurrTest takes precedence over the stored position.
	 */
	public TRPMTestReport SeekRPMTestReportTimeStamp(long timeStamp, int seekDirection) {
		CSeekIdx idx = SeekTimeStamp(DataType.DataTypeRPMTest, timeStamp, seekDirection);
		if (idx == null) {
			return null;
		} else {
			 if (idx.CurrTest != null) {
				 return (TRPMTestReport)idx.CurrTest;
			 } else if (idx.Storage == null) {
				 return null;
			 } else {
				 return idx.Storage.getRPMTestReport(idx.TimeIdx);
			 }
		}
	}

	public TMotionTestReport SeekMotionTestReportTimeStamp(long timeStamp, int seekDirection) {
		CSeekIdx idx = SeekTimeStamp(DataType.DataTypeMotionTest, timeStamp, seekDirection);
		if (idx == null) {
			return null;
		} else {
			 if (idx.CurrTest != null) {
				 return (TMotionTestReport)idx.CurrTest;
			 } else if (idx.Storage == null) {
				 return null;
			 } else {
				 return idx.Storage.getMotionTestReport(idx.TimeIdx);
			 }
		}
	}
	
	public TRPMTestReport RemoveRPMTestReportTimeStamp(long timeStamp) {
		TRPMTestReport test = null;
		if (0 != timeStamp) {
			CSeekIdx idx = SeekTimeStamp(DataType.DataTypeRPMTest, timeStamp);
			// Removes only on an exact match, and reads the report before removing it so that it
			// can be returned.
			if (idx!=null && idx.TimeStamp == timeStamp) {
				test = idx.Storage.getRPMTestReport(idx.TimeIdx);
				idx.Storage.removeRPMTestReport(idx.TimeIdx);
				// After removal the storage is rewritten and its summary is saved.
				idx.Storage.WriteOrigName();
				CStorageSummery.Instance().Save(idx.Storage);
			}
		}
		return test;
	}
	
	public TMotionTestReport RemoveMotionTestReportTimeStamp(long timeStamp) {
		TMotionTestReport test = null;
		if (0 != timeStamp) {
			CSeekIdx idx = SeekTimeStamp(DataType.DataTypeMotionTest, timeStamp);
			if (idx!=null && idx.TimeStamp == timeStamp) {
				test = idx.Storage.getMotionTestReport(idx.TimeIdx);
				idx.Storage.removeMotionTestReport(idx.TimeIdx);
				idx.Storage.WriteOrigName();
				CStorageSummery.Instance().Save(idx.Storage);
			}
		}
		return test;
	}
}
