/*
 * Writes the contacts to a vCard file on a background thread and reports through a Handler: a
 * start message, the total, a percentage per record, and one final message whose arg1 encodes how
 * the run ended and whose arg2 carries the records written. A VCardExporter with an
 * ExportWriterHandler does the writing while a dim-screen wake lock is held for the run. cancel()
 * may be called from another thread, and the loop polls its flag between records.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.vcard.ExportWriterHandler;
import com.jallaren.antivirus.contact.vcard.VCardExporter;
import com.jallaren.antivirus.ui.dialog.ProgressDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class VCardExportThread extends Thread {
    /**
     * Defines the values of the state of this thread
     */
    private static final int RUNNING = 0;
    private static final int CANCELED = 1;
    private static final int FINISHED = 2;
    private static final int FAILED = 3;
    
    
    private Context context = null;
    private Handler handler = null;
    /**
     * Volatile because cancel() writes it on another thread and the export loop reads it between
     * records without a lock.
     */
    private volatile boolean cancelled = false;
    
    
    
    
    /**
     * Package-visible so ExportProgressRunnable can update it; progress text is posted only while
     * it is non-null.
     */
    ProgressDialog progressDialog = null;
    private String filePath;
    /**
     * Records written so far; read by ExportProgressRunnable and sent as arg2 of the final
     * message.
     */
    int processedCount = 0;
    private volatile int state = RUNNING;
    private PowerManager.WakeLock wakeLock;
    
    public VCardExportThread(String filePath, Context context, Handler handler) {
        this.filePath = filePath;
        this.context = context;
        this.handler = handler;
        processedCount = 0;
        // Must follow the context assignment, since the wake lock comes from the context's
        // PowerManager.
        initWakeLock();
    }
    
    private void initWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Tagged with the thread name; acquired at the start of run() and released in its finally
        // block, with finalize() as a fallback while it is still held.
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE), this.getName());
    }

    /**
     * This only sets a flag, which the loop checks between records, so the record being written
     * still completes. A finished export stays FINISHED: the check and the write hold the lock
     * that run() takes to set FINISHED.
     */
    public synchronized void cancel() {
        if (state != FINISHED) {
            cancelled = true;
            state = CANCELED;
        } 
    }
    
    @Override
    public void finalize() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    
    @Override
    public void run() {
        int totalCount = 0;
        VCardExporter logicExporter = null;
        String errorMessage = "";
        wakeLock.acquire();
        state = RUNNING;
        processedCount = 0;
		VCardExporter.prepare();
		// The what codes 6, 8 and 9 go to the handler's owner; 8 carries the record total and 9 a
		// percentage.
		AppHelper.sendMessageWhat(handler, 6);
		try {
			try {
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(filePath);
				} catch (FileNotFoundException e1) {
					// An unopenable path fails before any exporter exists, so the finally block
					// has nothing to terminate.
					errorMessage = context.getString(R.string.backup_file_error,
							filePath);
					state = FAILED;
					return;
				}

				logicExporter = new VCardExporter(context, "default", true);
				logicExporter.addHandler(new ExportWriterHandler(logicExporter, fos));

				// A failed init() supplies its own text, which becomes the final message's obj.
				if (!logicExporter.init()) {
					errorMessage = logicExporter.getErrorMessage();
					state = FAILED;
					return;
				}
				totalCount = logicExporter.getCount();
				// An empty contact list ends as FAILED, not as a finished export.
				if (totalCount <= 0) {
					errorMessage = context
							.getString(R.string.no_primary_contact_message);
					state = FAILED;
					return;
				}
				AppHelper.sendMessageWhatArg(handler, 8, totalCount);

				while (!logicExporter.isDone()) {
					// Checked before each record, so a cancel lands after the current record is
					// written and processedCount holds the records already written.
					if (cancelled) {
						state = CANCELED;
						return;
					}

					if (!logicExporter.exportNext()) {
						errorMessage = logicExporter.getErrorMessage();
						state = FAILED;
						return;
					}

					processedCount++;
					AppHelper.sendMessageWhatArg(handler, 9,
							(processedCount * 100 / totalCount * 4 / 5));
					if (progressDialog != null) {
						// Each runnable reads processedCount when the handler runs it, so the text
						// can be ahead of the record just counted.
						handler.post(new ExportProgressRunnable(this, totalCount));
					}
				}
				synchronized (this) {
					state = FINISHED;
				}
			} catch (Exception e2) {
				// Any other exception leaves state RUNNING unless cancel() changed it, which the
				// finally block reports as arg1 21.
				e2.printStackTrace();
			}
		} finally {
			// Also runs after each early return above, so every path terminates the exporter,
			// releases the wake lock and sends one result.
			if (logicExporter != null) {
				logicExporter.terminate();
			}
			wakeLock.release();

            Message message = new Message();
            message.what = 12;
            message.arg2 = processedCount;
            switch (state) {
                // Default shares the RUNNING branch, so an unexpected state is reported like an
                // interrupted run.
                default:
                case RUNNING:
                    // 非正常结束情况
                    message.arg1 = 21;
                    break;
                    
                // 取消
                case CANCELED:
                    message.arg1 = 25;
                    break;
                    
                // 成功结束
                case FINISHED:
                    message.arg1 = 30;
                    break;
                    
                // 失败结束
                case FAILED:
                    message.arg1 = 34;
                    // Only the failure result carries the error text in obj.
                    message.obj = errorMessage;
                    break;
            }
            
            if (handler != null) {
                handler.sendMessage(message);
            }

		}
    }
}
