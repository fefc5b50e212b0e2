/*
 * A FIFO that passes items between threads, capped when MaxSize is zero or more; every operation
 * locks the internal list, and GetNew blocks on it until PushNew notifies.
 */
package com.NorteTix;

import java.util.LinkedList;

public class ThreadBuff <T>
{
	int Size = 0;
	int MaxSize = -1;
	
	
	public final void SetMaxSize(int inMaxSize){
		MaxSize = inMaxSize;
	}
	
	// Queues a buffer unless the size limit is reached, then wakes one waiting reader.
	public int PushNew(T Buff)
	{
		synchronized(mSignalList){
			if(MaxSize <0 || mSignalList.size()<MaxSize) { 
				mSignalList.addLast(Buff);
			}
			
			int BuffSize = mSignalList.size();
			mSignalList.notify();
			return BuffSize;
		}
	}
	
	public int GetBuffSize()
	{
		synchronized(mSignalList){
			return mSignalList.size();
		}
	}

	/**
	 * Loops because wait may return while the list is still empty; returns null if the thread is
	 * interrupted.
	 */
	public final T GetNew()
	{
		do
		{
			synchronized(mSignalList){
				if(this.mSignalList.isEmpty()){
					try{
						this.mSignalList.wait();
					}catch(InterruptedException e){
						return null;
					}
				}
				else{
					return this.mSignalList.removeFirst();
				}
			}
		}while(true);
	}
	
	LinkedList<T> mSignalList;
	public ThreadBuff(){
		mSignalList = new LinkedList<T>();
	}
}
