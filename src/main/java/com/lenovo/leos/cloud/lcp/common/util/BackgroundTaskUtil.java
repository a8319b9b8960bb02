/*
 * Keeps a process-wide count of running background tasks behind a lazily created singleton.
 * Callers get the instance, then raise or lower the shared static counter, and each change is made
 * while holding one static lock. The lock itself is also handed out, so callers can group their
 * own steps with these counter updates.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class BackgroundTaskUtil {

	private static BackgroundTaskUtil backgroundUtil;
	
	private final static ReentrantLock reentrantLock = new ReentrantLock();
	
	private static AtomicInteger backgroundTaskCount = new AtomicInteger(0);
	
	private BackgroundTaskUtil(){
		
	}
	
	/**
	 * Creation is guarded by the class monitor, so concurrent first calls still end up with one
	 * instance.
	 */
	public static BackgroundTaskUtil getInstance(){
		synchronized (BackgroundTaskUtil.class) {
			if(backgroundUtil==null){
				backgroundUtil = new BackgroundTaskUtil();
			}			
		}		
		return backgroundUtil;
	}
	
	public ReentrantLock getReentrantLock(){
		return reentrantLock;
	}
	
	public AtomicInteger getAtomicInteger(){
		try {
			reentrantLock.lock();
			
			return backgroundTaskCount;
		} finally{
			reentrantLock.unlock();
		}
	}
	
	
	public void increaseBackgroundTask(){
		try {
			reentrantLock.lock();
			backgroundTaskCount.incrementAndGet();
		} finally{
			reentrantLock.unlock();
		}
	}
	
	/**
	 * The count never goes below zero: at 0 a decrease does nothing, so an extra call is harmless.
	 */
	public void decreaseBackgroundTask(){
		try {
			reentrantLock.lock();
			if (backgroundTaskCount.get() > 0) {
				backgroundTaskCount.decrementAndGet();
			}
		} finally{
			reentrantLock.unlock();
		}
	}
	
	public int getBackgroundTaskCount(){
		try {
			reentrantLock.lock();
			
			return backgroundTaskCount.get();
		} finally{
			reentrantLock.unlock();
		}
	}
}
