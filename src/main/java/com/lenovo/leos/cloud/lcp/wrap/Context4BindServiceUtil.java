/*
 * Holds a process-wide Context behind a SoftReference so that code without a Context of its own
 * can fetch one later. set replaces the held Context, and ActivityReference.get returns it, or
 * null before any set or after the collector has cleared it.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import android.content.Context;

import java.lang.ref.SoftReference;

public class Context4BindServiceUtil {
    private volatile static SoftReference<Context> softReference = null;
    
    private static ActivityReference activityReference = new ActivityReference();
    
    public static void set(Context activity){
        softReference = new SoftReference<Context>(activity);
    }
    
    public static ActivityReference getReference(){
        return activityReference;
    }
    
    public static class ActivityReference{
        public Context get(){
            Context context = null;
            if(softReference != null){
                context = softReference.get();
            }
            return context;
        }
    }
}
