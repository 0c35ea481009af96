/*
 * Applies one progress step on the handler's thread. In dialog mode it advances the bar by one and
 * shows "progress/max", for example "3/10". Otherwise it counts the item and sends code 9 with a
 * value from 80 to 100.
 */
package com.jallaren.antivirus.contact;

import android.widget.ProgressBar;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.vcard.VcardProgress;

class ProgressUpdateRunnable
    implements Runnable
{

    public ProgressUpdateRunnable(ContactProgressListener contactprogresslistener, VcardProgress vcardprogress)
    {
        this.listener = contactprogresslistener;
    }

    public void run()
    {
        if(listener.progressDialog != null)
        {
            ProgressBar progressbar = listener.progressDialog.getProgressBar();
            progressbar.incrementProgressBy(1);
            android.widget.TextView textview = listener.progressDialog.getProgressText();
            textview.setText(progressbar.getProgress() + "/" + progressbar.getMax());
        } else
        if(listener.progressHandler != null && listener.totalCount != 0)
        {
            // With totalCount 40, the tenth item gives 10*100/40 = 25, then 25/5 = 5, so 85 is
            // sent; integer division rounds down. A total of zero skips reporting, which avoids
            // dividing by zero.
            listener.processedCount = 1 + listener.processedCount;
            // export progress is reported in the 80..100 range
            int k = 80 + (listener.processedCount * 100 / listener.totalCount) / 5;
            AppHelper.sendMessageWhatArg(listener.progressHandler, 9, k);
        }
    }

    final ContactProgressListener listener;
}
