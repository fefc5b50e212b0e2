/*
 * Registers GPS location and satellite-status listeners and forwards each location fix to a
 * CCalcResultCollector. Open must be called first: it stores the collector and, only when the
 * device has GPS hardware and the provider is enabled, gets the LocationManager and calls initGps.
 * Location updates pass speed, longitude, latitude and accuracy to NotifyGPS, and -1 for all four
 * when the provider is disabled or out of service. Satellite events update the GPSStatus text. The
 * LocationManager is static and shared by all instances.
 */
package com.NorteTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class CGPSReader 
{
	/**
	 * Stays null unless Open finds GPS hardware.
	 */
	static LocationManager locationManager=null;
	static Long GPSSpeed=(long) -1;
	float gpsspeed=0;
	Activity MyActivity=null;
	boolean tryconnect=false;
	String GPSStatus=new String();
    public void Close()
    {    	
    	try
    	{
    		// Guards against Open never having created the manager; errors while removing
    		// listeners are ignored.
    		if(locationManager!=null)
    		{
		    	locationManager.removeGpsStatusListener(gpsStatusListener);
		    	locationManager.removeUpdates(locationListener);
    		}
    	}catch(Exception e)
    	{}
    }
    
	LocationListener locationListener=null;
	GpsStatus.Listener gpsStatusListener=null;
	
	void OnGpsStatusChangedImpl(int event)
	{
		 switch (event) {
		 	 case GpsStatus.GPS_EVENT_SATELLITE_STATUS://卫星状态改变
		 	 case GpsStatus.GPS_EVENT_FIRST_FIX://第一次定位
		      {
		          GpsStatus status = locationManager.getGpsStatus(null); 
		          if (status != null)
		          {
		              // 获取所有卫星 
		              Iterable<GpsSatellite> sats = status.getSatellites();			               
		              int i=0;
		              // i counts satellites seen so far; the first one used in a fix sets "Gps
		              // Active" and stops, otherwise the text shows the running count, e.g. three
		              // unused satellites give "Checking Gps - Sats: 3"; while tryconnect is true
		              // the status is left unchanged.
		              for (GpsSatellite sat : sats)
		              {
		            	  i++;
		            	  if(!tryconnect)
		                  if(sat.usedInFix()){//已经连上卫星 。
		                	  GPSStatus="Gps Active";
		                	  break;
				          }else
				          {
				        	  GPSStatus="Checking Gps - Sats: " + String.valueOf(i);
				          }
		                  
		              } 
		          } 
		      } 
		 }
	}
	@SuppressLint("NewApi")
	protected void initGps() { 
	    //criteria 初始化
	    Criteria criteria = new Criteria();
	    // 设置水平方向精度
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);

	    locationListener=new LocationListener() {
			@Override public void onLocationChanged(Location location) 
	        {			//位置监听
			   // Speed arrives in m/s; times 3.6 gives km/h and adding 0.5 before the int cast
			   // rounds it, e.g. 10.2 m/s gives 36.72 + 0.5, stored as 37; the fourth argument is
			   // the fix accuracy.
			   ResultCollector.NotifyGPS((int)(location.getSpeed()*3.6+0.5), location.getLongitude(), location.getLatitude(), location.getAccuracy());
	        }
			@Override public void onProviderDisabled(String provider) {
	        	ResultCollector.NotifyGPS(-1, -1, -1, -1);
			}
			@Override public void onProviderEnabled(String provider) {}
			@Override public void onStatusChanged(String provider, int status, Bundle extras) { 
				// Out-of-service and temporarily unavailable both fall through to one report of
				// -1, so the collector treats the speed as unknown; AVAILABLE is ignored.
				switch(status){
				//GPS状态为服务区外时  
				case android.location.LocationProvider.OUT_OF_SERVICE:
				//GPS状态为暂停服务时  
				case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:  
		            //报告 nothing
					ResultCollector.NotifyGPS(-1, -1, -1, -1);
					break;  
				} 
				
			}
	    };
	    // 注册监听函数
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, null);
	    
        gpsStatusListener = new GpsStatus.Listener() { //状态监听 
            @Override
            public void onGpsStatusChanged(int event) {
            	OnGpsStatusChangedImpl(event);
            } 
        };
        locationManager.addGpsStatusListener(gpsStatusListener);	 
    } 
	public Location GetLocation()
	{
		    // Returns the last cached GPS fix without waiting for a new one.
		    return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	CCalcResultCollector ResultCollector=null;
	public final void Open(Activity TheActivity,CCalcResultCollector ResultCollector)
	{
		// The collector is stored before initGps so the listeners can forward to it.
		this.ResultCollector=ResultCollector;
		MyActivity = TheActivity;
		boolean gps=false;
		//---有支持gps-------
		gps = TheActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		
        if(gps){
        	  locationManager = (LocationManager)TheActivity.getSystemService(Context.LOCATION_SERVICE);
        	  boolean gps_enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        	  //---已打开GPS功能---
        	  if(gps_enabled)
        	  {
        		  initGps();
		      }
        }
	}
}
