/*
 * Shows an alert for a threat described by the launch intent and picks the dialog from the
 * intent's type and isFromProtection flag. onCreate copies the extras into a VirusItem and calls
 * showTipDialog with code 100 (a single installed package), 101 (a summary whose Details button
 * opens MainActivity) or 201 (an infected file). Each dialog's buttons go to listeners that act on
 * virusItem and then dismiss. When the user acts on a package, handleVirusAction sets
 * finishOnResume, and onResume then sends a command to MainService and closes the activity.
 */
package com.jallaren.antivirus.scan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.helper.VirusActionHelper;
import com.jallaren.antivirus.scan.ResultItem;
import com.jallaren.antivirus.scan.VirusItem;
import com.jallaren.antivirus.services.MainService;
import com.jallaren.antivirus.ui.MainActivity;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;

// for monitor virus tipdialog.
public class MonitorVirusTip extends Activity {

    /**
     * Number of threats in the alert; a value above 1 selects the plural title in dialog 101.
     */
    private int virusCount;
    private ArrayList fileNames;            //the array stored all file names
    ArrayList fullPaths;
    ArrayList virusNames;
    Context appContext;
    private Drawable appIcon;
    /**
     * Filled from the intent extras in onCreate; the button listeners read it.
     */
    VirusItem virusItem = null;
    private ArrayList virusList = null;
    /**
     * Started by the Details button of dialog 101.
     */
    private Intent returnIntent;
    boolean isCancelled;
    /**
     * When true, cancel and Ignore leave the activity open, and the confirm listener takes no
     * action on the package.
     */
    boolean isFromProtection;
    ArrayList virusInfoList;
    /**
     * Set by handleVirusAction so that the next onResume notifies MainService and finishes.
     */
    private boolean finishOnResume;
    ConfirmDialog dialog;
    /**
     * Text for dialogs 201 and 202, built in onCreate for file threats.
     */
    private String message;
    private int dialogType;

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
		public void onCancel(DialogInterface dialog) {
			if(!isFromProtection) {
				finish();
			}
		};
	};

    /**
     * Positive (Uninstall) button of dialog 100.
     */
    final View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isFromProtection) {
				handleVirusAction(virusItem.packageName);
			}
			dismissDialog();
		}
	};


	/**
	 * Delete of the file alerts: deletes the infected file and closes the tip.
	 */
	final View.OnClickListener secondaryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			new File(virusItem.fullPath).delete();
			finish();
			dismissDialog();
		}
	};

	final View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!isFromProtection) {
				finish();
			}
			dismissDialog();

		}
	};

    /**
     * Clears the field after dismissing, so later calls from listeners or onDestroy do nothing.
     */
    private void dismissDialog() {
    	if(dialog != null) {
    		dialog.dismiss();
    		dialog = null;
    	}
    }

	/**
	 * Code 100 shows the app's name, category, icon and description with Ignore and Uninstall.
	 * Code 101 shows a generic suspicious-apps notice with Ignore and Details. Codes 201 and 202
	 * show the file message with Ignore and Delete and differ only in title. Any other code shows
	 * nothing.
	 */
	private void showTipDialog(int type) {
		switch(type) {
			case 100:
				dialogType = 100;
				dismissDialog();
				// A missing description, or the literal text "null", is replaced with a localized
				// placeholder before display.
				if(TextUtils.isEmpty(virusItem.desc)||virusItem.desc.equalsIgnoreCase("null")){
					virusItem.desc = this.getString(R.string.unknown_description);
				}
				dialog = new ConfirmDialog(this,virusItem.programName,this.getString(R.string.permit_type)+" "+virusItem.category,this.getString(R.string.ignore),this.getString(R.string.uninstall),this.appIcon,virusItem.virusName,virusItem.desc);
				dialog.setPositiveListener(confirmListener);
				dialog.setNegativeListener(dismissListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				break;
			case 101:
				dialogType = 101;
				dismissDialog();
				String title ;
				// Example: virusCount 3 gives the plural title; 1 or 0 gives the singular.
				if(virusCount>1) {
					title = this.getString(R.string.suspicious_applications);
				} else {
					title = this.getString(R.string.suspicious_application);
				}
				dialog = new ConfirmDialog(this,title,this.getString(R.string.scan_suspicious_applications),this.getString(R.string.ignore),this.getString(R.string.details),this.getResources().getDrawable(R.drawable.ic_suspicious_applications));
				dialog.setPositiveListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dismissDialog();
						// start the suspicious view
						startActivity(returnIntent);
						MonitorVirusTip.this.finish();
					}
				});
				dialog.setNegativeListener(dismissListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				break;
			// Unlike codes 100 and 101, this case does not dismiss an existing dialog first.
			case 201:
				dialogType = 201;
				dialog = new ConfirmDialog(this,this.getString(R.string.suspicious_application),message,this.getString(R.string.ignore),this.getString(R.string.delete),this.getResources().getDrawable(R.drawable.ic_suspicious_applications));
				dialog.setPositiveListener(secondaryListener);
				dialog.setNegativeListener(dismissListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				break;
			case 202:
				dialogType = 202;
				dialog = new ConfirmDialog(this,this.getString(R.string.more_app_name),message,this.getString(R.string.ignore),this.getString(R.string.delete),this.getResources().getDrawable(R.drawable.ic_suspicious_applications));
				dialog.setPositiveListener(secondaryListener);
				dialog.setNegativeListener(dismissListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				break;
			default:
				break;
		}
	}
	
    /**
     * Passes the app to the helper with this activity as host and waits until the activity resumes
     * before finishing.
     */
    public void handleVirusAction(String packageName) {
    	VirusActionHelper.handleVirusApp(appContext, packageName, MonitorVirusTip.this);
    	finishOnResume = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        appContext = getApplicationContext();
        Intent getIntent = getIntent();

        virusItem = new VirusItem();
        // Defaults to -1 when the extra is absent.
        virusItem.type = getIntent.getIntExtra("type", -1);
        virusItem.fileName = getIntent.getStringExtra("fileName");
        virusItem.fullPath = getIntent.getStringExtra("fullPath");
        virusItem.virusName = getIntent.getStringExtra("virusName");
        virusItem.programName = getIntent.getStringExtra("programName");
        virusCount = getIntent.getIntExtra("virusCount", 0);
        virusItem.desc = getIntent.getStringExtra("desc");
        
        virusItem.category = getIntent.getStringExtra("category");      
        fileNames = getIntent.getStringArrayListExtra("fileNames");
        fullPaths = getIntent.getStringArrayListExtra("fullPaths");
        virusNames = getIntent.getStringArrayListExtra("virusNames");
        isFromProtection = getIntent.getBooleanExtra("isFromProtection", false);
        virusItem.packageName = getIntent.getStringExtra("packageName");
        // The list read from the intent is replaced by one that holds only this item's virus name.
        virusNames = new ArrayList();
        virusNames.add(virusItem.virusName);
        virusList = new ArrayList();
        returnIntent = new Intent(appContext, MainActivity.class);

        virusInfoList = (ArrayList) getIntent.getExtra("virusInfoList");


		if(virusItem.type == VirusItem.VIRUS_PACKAGE){

			// monitor a package
			if (isFromProtection) {
				// Protection alerts show the summary dialog instead of the per-app one.
				showTipDialog(101);
			} else {
            	// If the package lookup fails, appIcon stays null and dialog 100 is still shown.
            	try {
                	final PackageManager pm = appContext.getPackageManager();
                	PackageInfo packageInfo;
                	packageInfo = pm.getPackageInfo(virusItem.packageName, 0);
                	appIcon = packageInfo.applicationInfo.loadIcon(pm);

            	}
            	catch (Exception e) {
                	e.printStackTrace();
            	}
				showTipDialog(100);
			}
        } else if(virusItem.type == VirusItem.VIRUS_FILE){
            //monitor a file
			// just show alert dialog
            message = getResources().getString(R.string.virus_message,virusItem.virusName,virusItem.fullPath);
            ResultItem item = new ResultItem();
            item.setVirusInfo(virusItem);
            // Dialog 201 shows message, formatted from the virus name and full path.
            showTipDialog(201);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		dismissDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if (finishOnResume) {
        	// The flag is cleared first, so the service command is sent only once.
        	finishOnResume = false;
        	Intent i = new Intent();
			i.setClass(this, MainService.class);
			i.putExtra("command", 15);
			startService(i);
            finish();
        }
    }
}
