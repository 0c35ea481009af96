/*
 * Receives vCard progress callbacks and turns each into one step on the UI side by posting a
 * ProgressUpdateRunnable to the given handler. The first constructor is for handler-only reporting
 * and needs the total count to work out percentages. The second ties updates to a progress dialog
 * and leaves the total at 0. Nothing is reported when the handler is null, and start and finish
 * are ignored.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.os.Handler;

import com.jallaren.antivirus.contact.vcard.VcardProgress;
import com.jallaren.antivirus.contact.vcard.VcardProgressCallback;
import com.jallaren.antivirus.ui.dialog.ProgressDialog;

public class ContactProgressListener
    implements VcardProgressCallback
{

    public ContactProgressListener(Context context, Handler handler1, int i)
    {
        progressHandler = null;
        progressDialog = null;
        processedCount = 0;
        totalCount = 0;
        progressHandler = handler1;
        progressDialog = null;
        processedCount = 0;
        totalCount = i;
    }

    public ContactProgressListener(ProgressDialog progressdialog, Context context, Handler handler1)
    {
        progressHandler = null;
        progressDialog = null;
        processedCount = 0;
        totalCount = 0;
        progressHandler = handler1;
        progressDialog = progressdialog;
        processedCount = 0;
    }

    public void onStart()
    {
    }

    /**
     * Both branches post the same runnable, so the dialog only affects how the runnable shows the
     * step.
     */
    public void onProgress(VcardProgress vcardprogress)
    {
        if(progressDialog != null && progressHandler != null)
            progressHandler.post(new ProgressUpdateRunnable(this, vcardprogress));
        else
        if(progressDialog == null && progressHandler != null)
            progressHandler.post(new ProgressUpdateRunnable(this, vcardprogress));
    }

    public void onFinish()
    {
    }

    Handler progressHandler;
    ProgressDialog progressDialog;
    int processedCount;
    int totalCount;
}
