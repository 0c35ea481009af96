/*
 * Activity with no title bar that runs one background job chosen by an int extra. A value of 1
 * starts DialogCleanTask and a value of 2 starts MemoryReportTask, each on a new thread. Both jobs
 * read the context field and post their toast through runOnUiThread.
 */
package com.jallaren.antivirus.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jallaren.antivirus.R;

public class DialogActivity extends Activity{
    private Runnable cleanTask = new DialogCleanTask(this);
    private Runnable memoryTask = new MemoryReportTask(this); 
    
    /**
     * Application context, set in onCreate before handleIntent starts any thread. The tasks read
     * it when they run.
     */
    Context context;
    
    /**
     * Time in milliseconds, written when a cleanup run ends.
     */
    public static long lastFinishedTime = 0;
    
    protected void handleIntent(Intent intent){
        int task = intent.getIntExtra("com.jallaren.mobileguard.dialog_task", 0);

        // Any value other than 1 or 2 starts nothing and leaves the activity open.
        switch (task) {
        case 1:
            new Thread(cleanTask).start();
            break;
        case 2:
            new Thread(memoryTask).start();
            break;
        }        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobileguard_dialog_null);
        context = this.getApplicationContext();
    	
    	Intent intent = getIntent();
    	
    	// A missing intent, or an extra of 0 (also the default when the extra is absent), closes
    	// the activity at once.
    	if (intent == null || 
    	   intent.getIntExtra("com.jallaren.mobileguard.dialog_task", 0) == 0 ){
    	    finish();
    	} else {
    	    handleIntent(intent);
    	}
    }
    
    @Override
    protected void onPause() {        
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {        
        super.onStop();
    }
}
