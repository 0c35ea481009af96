/*
 * Each constant stands for one kind of session upload and maps to its own stored keys, alarm
 * request code, disk cache key, static in-memory list and task class. uploadAllTasks calls
 * uploadTaskInDisk for each type. That method merges the disk copy into the in-memory list, claims
 * the sessions not yet marked uploading, and hands them to newTask, which builds and runs the task
 * on the calling thread. setAlarm schedules a wake-up broadcast at the type's stored next-post
 * time and carries the constant so the receiver knows which type fired. Retry count, interval and
 * next-post time are read and written per type through a_2.a(context).
 */
package com.nq.sdk.kr.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nq.sdk.CommonDefine;
import com.nq.sdk.kr.a.a_2;
import com.nq.sdk.kr.model.Session;

import java.util.ArrayList;

public enum TaskType {
	
	ALIVE_USER,
	NEW_USER,
	SUBSCRIBE_USER;
	
	/**
	 * The try wraps the whole loop, so an exception from one type's setAlarm is swallowed and also
	 * skips the types after it.
	 */
	public static void checkAndSetAllTasksAlarms(Context context){
		
		try{
			for(TaskType type : TaskType.values()){
				type.setAlarm(context);
			}
		}catch(Exception e){
		}
		
	}
	
	/**
	 * Same pattern as checkAndSetAllTasksAlarms: an exception in one type stops the remaining
	 * uploads silently.
	 */
	public static void uploadAllTasks(Context context){
		
		try{
			for(TaskType type : TaskType.values()){
				type.uploadTaskInDisk(context);
			}	
		}catch(Exception e){
		}
	}
	
	/**
	 * The trailing null is reached only if a constant is added without a case here.
	 */
	private com.nq.sdk.common.c.d createNewTask(Context context, ArrayList sessions){
		switch(this){
		case ALIVE_USER:
			return new a(context, sessions);
		case NEW_USER:
			return new f(context, sessions);
		case SUBSCRIBE_USER:
			return new j(context, sessions);
		}
		return null;
	}
	
	/**
	 * Reverse of createNewTask; returns null for a task of any other class.
	 */
	public static TaskType fromTaskInstance(b task){
		if(task instanceof a){
			return ALIVE_USER;
		}else if(task instanceof f){
			return NEW_USER;
		}else if(task instanceof j){
			return SUBSCRIBE_USER;
		}else{
			return null;
		}
	}

	/**
	 * setAlarm stores the constant itself under this key as a Serializable extra.
	 */
	public static final String KR_TASK_TYPE_KEY   = "KR_TASK_TYPE_KEY";
	

	/**
	 * Per-type keys follow one pattern: retry count, next post time, post interval, and the disk
	 * cache key of the session list.
	 */
	private static final String 
	RETRY_ALIVE_USER_SESSION_POST_COUNT_KEY   = "RETRY_ALIVE_USER_SESSION_POST_COUNT_KEY",	
	NEXT_ALIVE_USER_SESSION_POST_AT_TIME_KEY 		= "NEXT_ALIVE_USER_SESSION_POST_AT_TIME_KEY",
	NEXT_ALIVE_USER_SESSION_POST_INTERVAL_KEY 		= "NEXT_ALIVE_USER_SESSION_POST_INTERVAL_KEY",

	ALIVE_USER_SESSION_LIST_KEY			  		= "ALIVE_USER_SESSION_LIST_KEY";

	private static final String
	RETRY_NEW_USER_SESSION_POST_COUNT_KEY   = "RETRY_NEW_USER_SESSION_POST_COUNT_KEY",	
	NEXT_NEW_USER_SESSION_POST_AT_TIME_KEY 		= "NEXT_NEW_USER_SESSION_POST_AT_TIME_KEY",
	NEXT_NEW_USER_SESSION_POST_INTERVAL_KEY 		= "NEXT_NEW_USER_SESSION_POST_INTERVAL_KEY",
	
	NEW_USER_SESSION_LIST_KEY			   		= "NEW_USER_SESSION_LIST_KEY";
	
	public static final String
	NEW_USER_SAVED_KEY                        = "NEW_USER_SAVED_KEY";

	private static final String
	RETRY_SUBSCRIBE_USER_SESSION_POST_COUNT_KEY   = "RETRY_SUBSCRIBE_USER_SESSION_POST_COUNT_KEY",	
	NEXT_SUBSCRIBE_USER_SESSION_POST_AT_TIME_KEY 		= "NEXT_SUBSCRIBE_USER_SESSION_POST_AT_TIME_KEY",
	NEXT_SUBSCRIBE_USER_SESSION_POST_INTERVAL_KEY = "NEXT_SUBSCRIBE_USER_SESSION_POST_INTERVAL_KEY",
	
	SUBSCRIBE_USER_SESSION_LIST_KEY		  		= "SUBSCRIBE_USER_SESSION_LIST_KEY";
	
	public static final String
	KR_NEXT_POST_ALARM_INTENT_FILTER_ACTION = "KR_NEXT_POST_ALARM_INTENT_FILTER_ACTION";
	
	/**
	 * Each type gets a distinct request code from the hash of a distinct string, so each type has
	 * its own PendingIntent slot and FLAG_CANCEL_CURRENT only replaces that type's earlier one.
	 */
	private static final int 
	ALIVE_USER_NEXT_POST_ALARM_REQUEST_CODE = "ALIVE_USER_NEXT_POST_ALARM_REQUEST_CODE".hashCode(),
	NEW_USER_NEXT_POST_ALARM_REQUEST_CODE = "NEW_USER_NEXT_POST_ALARM_REQUEST_CODE".hashCode(),
	SUBSCRIBE_USER_NEXT_POST_ALARM_REQUEST_CODE = "SUBSCRIBE_USER_NEXT_POST_ALARM_REQUEST_CODE".hashCode();

	
	public final void setAlarm(Context context){
		
		if(context == null) return;
		
        AlarmManager nextPostAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(KR_NEXT_POST_ALARM_INTENT_FILTER_ACTION);
		        	
		Bundle bundle = new Bundle();		
		bundle.putString("PACKAGE_NAME_KEY_FOR_RETRY_TASK", context.getPackageName());
		bundle.putSerializable(KR_TASK_TYPE_KEY, this);
		
		intent.putExtras(bundle);
		
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code before the
		// time is checked, so with a time of -1 the old alarm is gone and none replaces it.
		PendingIntent postSessionsAlarming = PendingIntent.getBroadcast(context, 
				getNextPostAlarmRequestCode(), 
				intent, 
				PendingIntent.FLAG_CANCEL_CURRENT);	    			
		
		long nextPostAtTime = getNextPostAtTime(context);		
		
		log("alarm set at " + com.nq.sdk.kr.a.b.c.a(nextPostAtTime));
		
		// -1 is the default of getNextPostAtTime, meaning no time was ever stored for this type.
		if(nextPostAtTime == -1)return;
		
		nextPostAlarmManager.set(AlarmManager.RTC_WAKEUP, nextPostAtTime, postSessionsAlarming);    
	}
	
	public final void saveSessionDataToDisk(Context context, ArrayList sessions){
		
		// Null context or list makes this a no-op, leaving the stored list as it was.
		if(context == null || sessions == null) return;
		
		com.nq.sdk.kr.a.b.b.b(context).a(getSessionDiskCacheKey(), sessions, com.nq.sdk.common.a.a.b.a());	
	}
	
	/**
	 * Returns null when nothing is stored or the stored object is not an ArrayList.
	 */
	public final ArrayList getSessionsInDisk(Context context){		
		
		ArrayList sessions = null;
		
		Object obj = com.nq.sdk.kr.a.b.b.b(context).a(getSessionDiskCacheKey(), com.nq.sdk.common.a.a.b.a());
		
		if(obj != null && obj instanceof ArrayList){
			sessions = (ArrayList)obj;
			
			// Every session read back is reset to not uploading, whatever flag was saved, so
			// uploadTaskInDisk can claim it again; a non-Session element would throw
			// ClassCastException here.
			for(Session s : (ArrayList<Session>)sessions){
				if(s != null){
					s.uploading = false;
				}
			}
		}
		
		return sessions;
	}
	
	private int getNextPostAlarmRequestCode(){
		
		switch(this){
		case ALIVE_USER:
			return ALIVE_USER_NEXT_POST_ALARM_REQUEST_CODE;
		case NEW_USER:
			return NEW_USER_NEXT_POST_ALARM_REQUEST_CODE;
		case SUBSCRIBE_USER:
			return SUBSCRIBE_USER_NEXT_POST_ALARM_REQUEST_CODE;
		}
		return -1;
	}
	
	final String getNextSessionPostIntervalKey(){
		
		switch(this){
		case ALIVE_USER:
			return NEXT_ALIVE_USER_SESSION_POST_INTERVAL_KEY;
		case NEW_USER:
			return NEXT_NEW_USER_SESSION_POST_INTERVAL_KEY;
		case SUBSCRIBE_USER:
			return NEXT_SUBSCRIBE_USER_SESSION_POST_INTERVAL_KEY;
		}
		return null;
	}
	
	/**
	 * Returns a static list shared by all callers, so additions made by syncSessionsToMemory
	 * persist for the life of the process.
	 */
	final ArrayList getSessionsInMemory(){

		switch(this){
		case ALIVE_USER:
			return a.a;
		case NEW_USER:
			return f.a;
		case SUBSCRIBE_USER:
			return j.a;
		}
		
		return null;
	}
	
	final String getSessionDiskCacheKey(){
		
		switch(this){
		case ALIVE_USER:
			return ALIVE_USER_SESSION_LIST_KEY;
		case NEW_USER:
			return NEW_USER_SESSION_LIST_KEY;
		case SUBSCRIBE_USER:
			return SUBSCRIBE_USER_SESSION_LIST_KEY;
		}
		return null;
	}
	
	final void log(String log){
		if(CommonDefine.PRINT_LOG)com.nq.sdk.kr.a.b.a.a(this.toString() + "--" + log);
	}
	
	final String getRetryPostCountKey(){
		
		switch(this){
		case ALIVE_USER:
			return RETRY_ALIVE_USER_SESSION_POST_COUNT_KEY;
		case NEW_USER:
			return RETRY_NEW_USER_SESSION_POST_COUNT_KEY;
		case SUBSCRIBE_USER:
			return RETRY_SUBSCRIBE_USER_SESSION_POST_COUNT_KEY;
		}
		return null;
	}
	
	final String getNextSessionPostAtTimeKey(){
		
		switch(this){
		case ALIVE_USER:
			return NEXT_ALIVE_USER_SESSION_POST_AT_TIME_KEY;
		case NEW_USER:
			return NEXT_NEW_USER_SESSION_POST_AT_TIME_KEY;
		case SUBSCRIBE_USER:
			return NEXT_SUBSCRIBE_USER_SESSION_POST_AT_TIME_KEY;
		}
		return null;
	}
	
	public final long getNextPostInterval(Context context){
		// The default 12 * 60 * 60 * 1000 gives 43,200,000 ms, twelve hours, when no interval is
		// stored.
		return a_2.a(context).b(this.getNextSessionPostIntervalKey(), 12 * 60 * 60 * 1000l);
	}
	
	public final void setNextPostInterval(Context context, long nextPostInterval){
		a_2.a(context).a(this.getNextSessionPostIntervalKey(), nextPostInterval);
	}
	
	public final void setRetryCount(Context context, int retryCount){
		a_2.a(context).a(this.getRetryPostCountKey(), retryCount);
	}
	
	public final int getRetryCount(Context context){
		// The count is stored as a long and narrowed to int on read.
		return (int)a_2.a(context).b(this.getRetryPostCountKey(), 0L);
	}
	
	final long getNextPostAtTime(Context context){
		return a_2.a(context).b(this.getNextSessionPostAtTimeKey(), -1l);
	}
	
	public final void setNextPostAtTime(Context context, long nextPostAtTime){
		a_2.a(context).a(this.getNextSessionPostAtTimeKey(), nextPostAtTime);
	}
	
	/**
	 * Disk sessions are appended to the in-memory list unless contains, using equals, already
	 * finds them; the shared list is changed in place and returned.
	 */
	final ArrayList syncSessionsToMemory(Context context){
		
		ArrayList sessionsInDisk = getSessionsInDisk(context);		
		ArrayList sessionsInMemory = getSessionsInMemory();

		if(sessionsInDisk != null){
			for(Session s : (ArrayList<Session>)sessionsInDisk){
				if(!sessionsInMemory.contains(s)){
					sessionsInMemory.add(s);
				}
			}
		}	
		
		return sessionsInMemory;
	}
	
	
	public final boolean sessionPostable(Context context){
		
		long currentTimeMillis = System.currentTimeMillis();
		// The default here is 0, unlike the -1 of getNextPostAtTime, so a type with no stored time
		// is postable at once.
		long nextPostAtTime= a_2.a(context).b(this.getNextSessionPostAtTimeKey(), 0L);
		
		// The test is strict: with now 1000 and stored time 1000 the result is false until the
		// clock passes it.
		boolean b = currentTimeMillis > nextPostAtTime;
		
		if(CommonDefine.PRINT_LOG)com.nq.sdk.kr.a.b.a.a(this.toString() + " session postable : " + b + ", current time is : " + currentTimeMillis+ ", time line is:("+nextPostAtTime+")" + com.nq.sdk.kr.a.b.c.a(nextPostAtTime));
		
		return b;
	}
	
	public final com.nq.sdk.common.c.d newTask(Context context, ArrayList sessions){		
		// Null or empty input returns null before any call, so no task is built.
		if(sessions == null || sessions.size() == 0) return null;
		
		com.nq.sdk.kr.a.b.b.a(context);
		
		com.nq.sdk.common.c.d task = createNewTask(context, sessions);

		if(task != null){
			com.nq.sdk.kr.a.b.a.a(this.toString() + " new task is running : " + Session.toPrettyString(sessions)); //提前做这个，因为task可能马上执行
			// run() executes on the calling thread, so newTask returns only after the task's run
			// returns.
			task.run();
		}
		
		return task;
	}
	
	public final void uploadTaskInDisk(Context context){	
		
		try{
			ArrayList sessions = syncSessionsToMemory(context);	
			
			ArrayList sessionsToUpload = new ArrayList();
			
			for(Session s : (ArrayList<Session>)sessions){
				// Marking each session uploading before handing it over makes a second call that
				// runs before the first ends skip the sessions already claimed.
				if(s != null && !s.uploading){
					s.uploading = true;
					sessionsToUpload.add(s);
				}
			}
			
			this.newTask(context, sessionsToUpload);
		}catch(Exception e){
		}		
	}
}
