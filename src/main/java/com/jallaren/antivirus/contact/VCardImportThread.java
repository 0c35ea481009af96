/*
 * Imports contacts from a vCard file on a background thread and reports to a Handler. run() counts
 * the cards, loads existing contact names into a case-insensitive name-to-ids map for the
 * importer's ContactNameMapper, then parses the file, trying VCardParser first and retrying with
 * VCardParserV30 on a version error. Parse problems are shown as alerts posted to the handler, and
 * a final message reports the end state and a count. cancel() may come from another thread or a
 * dialog's cancel callback, and it also stops the running parser.
 */
package com.jallaren.antivirus.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.vcard.ContactNameMapper;
import com.jallaren.antivirus.contact.vcard.VCardConfig;
import com.jallaren.antivirus.contact.vcard.VCardException;
import com.jallaren.antivirus.contact.vcard.VCardHandler;
import com.jallaren.antivirus.contact.vcard.VCardImporter;
import com.jallaren.antivirus.contact.vcard.VCardNestedException;
import com.jallaren.antivirus.contact.vcard.VCardNotSupportedException;
import com.jallaren.antivirus.contact.vcard.VCardParser;
import com.jallaren.antivirus.contact.vcard.VCardParserV30;
import com.jallaren.antivirus.contact.vcard.VCardUtils;
import com.jallaren.antivirus.contact.vcard.VCardVersionException;
import com.jallaren.antivirus.contact.vcard.VcardConstants;
import com.jallaren.antivirus.contact.vcard.VcardProgress;
import com.jallaren.antivirus.ui.dialog.ProgressDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The importing thread: imports contacts from a vcf file.
 */

public class VCardImportThread extends Thread implements DialogInterface.OnCancelListener {

    /**
     * Defines the values of the state of this thread.
     */
    private static final int RUNNING = 0;

    private static final int CANCELED = 1;

    private static final int FINISHED = 2;
    private static final int FAILED = 3;

    private Context context = null;

    private Handler handler = null;

    private String filePath;

    /**
     * Read only when a parse starts, where it is passed by value; a cancel during parsing reaches
     * the parser through vCardReader.cancel().
     */
    private boolean cancelled;

    /**
     * Decides which ContactProgressListener constructor importVCardFile uses.
     */
    private ProgressDialog progressDialog = null;

    private int state = RUNNING;

    private PowerManager.WakeLock wakeLock;
    private ContentResolver contentResolver;
    private VCardImporter vCardImporter = null;
    /**
     * Holds whichever parser is active, including the 3.0 retry, so cancel() can stop it.
     */
    private VCardParser vCardReader;
    
    private int contactCount = 0;
    /**
     * Number of complete cards counted in the file, handed to the progress listener when there is
     * no dialog.
     */
    public int vCardCount = 0;
    /**
     * Trimmed display name to contact ids; the comparator folds case, so "Ann" and "ann" collect
     * their ids in one list.
     */
    private TreeMap nameToIds = new TreeMap<String,List<Integer>>(new NameComparator());
    
    /**
     * Null when the context is not an Activity; the alert runnables pass it to ConfirmDialog
     * unchanged.
     */
    Activity activity;
    
    public VCardImportThread(String filePath, Context context, Handler handler) {
        this.filePath = filePath;
        this.context = context;
        this.handler = handler;
        // the import-error dialogs show on the screen that started the import
        this.activity = context instanceof Activity ? (Activity) context : null;
        progressDialog = null;
        // Called last because it reads context for the content resolver and PowerManager; it also
        // resets contactCount.
        initWakeLock();
    }

    private void initWakeLock() {
        contactCount = 0;
        contentResolver = context.getContentResolver();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE), this.getName());
    }

    /**
     * Count the vCards of a file.
     * 
     * @param filename path of filename
     */
    private int countVCards(String filename) {
        InputStream is = null;
        FileInputStream fis = null;
        int count = 0;
        try {
            fis = new FileInputStream(filename);
            is = fis;

            // ISO-8859-1 maps every byte to one char, so the marker lines can be matched whatever
            // the file's real charset is.
            InputStreamReader isReader = new InputStreamReader(is, "iso-8859-1");
            BufferedReader br = new BufferedReader(isReader);

            // True means no card is open: BEGIN clears it and only an END seen while it is clear
            // counts, so BEGIN, END, END counts 1 and an unterminated last card is not counted.
            boolean vCardOpened = true;
            // Reading stops on an I/O error or when the end of the file is reached
            while (true) {
                try {
                    String line = br.readLine();
                    // Lines must equal the markers apart from case, so surrounding spaces prevent
                    // a match; at end of file readLine returns null and the resulting
                    // NullPointerException leaves the loop through the outer catch, keeping the
                    // count.
                    if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                        vCardOpened = false;
                    }
                    else if (line.equalsIgnoreCase("END:VCARD") && !vCardOpened) {
                        ++count;
                        vCardOpened = true;
                    }
                }
                catch (IOException e) {
                    try {
                        br.close();
                    }
                    catch (IOException e1) {
                    }
                    break;
                }
            }
        }
        catch (Exception e2) {
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ioex) {
                }
            }
        }
        // Zero also results when the file cannot be opened, which makes run() stop before
        // importing.
        return count;
    }
    
    /**
     * Import vCards from a vCard file.
     * 
     * @param filePath file name
     */
    private boolean importVCardFile(String filePath, String encoding, VCardConfig vcardConfig) {
        String enc = encoding;
        int importType = VCardUtils.getTypeFromName("default");
        // With no encoding the importer gets null charsets while parsing reads the bytes as
        // ISO-8859-1; run() always passes a non-empty encoding.
        if (encoding != null) {
            this.vCardImporter = new VCardImporter(context, contentResolver, encoding, encoding,
                    false, importType);
        }
        else {
            enc = "iso-8859-1";
            this.vCardImporter = new VCardImporter(context, contentResolver, null, null, false,
                    importType);
        }

        // The mapper receives the map filled by loadContactNames(), which run() calls before this
        // method.
        vCardImporter.setNameMapper(new ContactNameMapper(contentResolver, nameToIds));
        if (progressDialog != null) {
            this.vCardImporter.addProgressListener(new ContactProgressListener(progressDialog, this.context,
                    this.handler));
        }
        else {
            this.vCardImporter.addProgressListener(new ContactProgressListener(this.context, this.handler, vCardCount));
        }
        try {
            // canThrow is false, so parse problems come back as false with an alert already posted
            // rather than as an exception.
            boolean flag = parseVCardFile(filePath, enc, vCardImporter, vcardConfig, false);
            if (!flag) {
                return false;
            }
        }
        catch (VCardNestedException e) {
        }
        return true;
    }

    /**
     * Parse a file and callback the VCardHandler.
     * 
     * @param path1 file name
     */
    private boolean parseVCardFile(String path1, String charset, VCardHandler vCardHandler,
            VCardConfig vcardConfig, boolean canThrow) throws VCardNestedException {
    	boolean returnValue = true;
        FileInputStream fis = null;
        try {
        	try {
        		fis = new FileInputStream(path1);
        		vCardReader = new VCardParser(vcardConfig);
        		
        		try {
        			// cancelled is read once here; later cancels act through vCardReader.cancel().
        			vCardReader.parse(fis, charset, vCardHandler, cancelled);
        		}  catch (VCardVersionException e2) {
        			// Retry the file with the vCard 3.0 parser
        			try {
        				if (fis != null) {
        					fis.close();
        				}
        			} catch (IOException e3) {
        			}
        			// The stream is reopened because the first parser has already consumed part of
        			// it.
        			fis = new FileInputStream(path1);
        			try {
        				VCardParserV30 vCardReader2 = new VCardParserV30();
        				vCardReader = vCardReader2;
        				vCardReader2.parse(fis, charset, vCardHandler, cancelled);
        			}  catch (VCardVersionException e4) {
        				// A second version error is thrown as a VCardException instead of being
        				// retried again.
        				throw new VCardException("vCard with unspported version.");
        			}
        		}
        		if (fis != null) {
        			try {
        				fis.close();
        			} catch (IOException e3) {
        			}
        		}
        	} catch (IOException e) {
        		// Open or read failures post the error alert and make the method return false;
        		// each handled path closes the stream.
        		handler.post(new ShowImportErrorRunnable(this));
        		returnValue = false;
        		if (fis != null) {
        			try {
        				fis.close();
        			} catch (IOException e3) {
        			}
        		}
        	}
        	
        }catch (VCardNotSupportedException e6) {
        	// A nested-card error is rethrown only when the caller asked for it; otherwise it gets
        	// the same warning as other unsupported content.
        	if ((e6 instanceof VCardNestedException) && canThrow) {
        		throw ((VCardNestedException) e6);
        	}
        	handler.post(new ShowImportWarningRunnable(this));
        	returnValue = false;
        	if (fis != null) {
        		try {
        			fis.close();
        		} catch (IOException e3) {
        		}
        	}
        } catch (VCardException e8) {
        	handler.post(new ShowImportFailureRunnable(this));
        	returnValue = false;
        	if (fis != null) {
        		try {
        			fis.close();
        		} catch (IOException e3) {
        		}
        	}
        }

        return returnValue;
    }

    /**
     * Load names of contacts from system provider.
     */
    private void loadContactNames() {
        // Any exception ends loading silently and keeps whatever names are already in the map; the
        // cursor is closed in finally.
        Cursor cursor = null;
        try {
            final String[] NAME = new String[] { "display_name",
                    "_id" };
            cursor = contentResolver.query(VcardConstants.CONTACTS_URI, NAME, null,
                    null, null);
            // Falls back to the legacy contacts URI when the first query gives no cursor.
            if (cursor == null) {
                final Uri URI1 = Uri.parse("content://contacts/people");
                cursor = contentResolver
                        .query(URI1, NAME, null, null, null);
            }

            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                // Blank names are skipped and the rest are trimmed, so "Ann " and "Ann" share one
                // key, and several contacts with one name keep all their ids.
                if (name == null || name.trim().length() <= 0) {
                    continue;
                }

                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                List<Integer> list = (List<Integer>) nameToIds.get(name.trim());
                if (list == null) {
                    list = new ArrayList<Integer>();
                    list.add(id);
                    nameToIds.put(name.trim(), list);
                }
                else {
                    list.add(id);
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Cancel importing.
     */
    public void cancel() {
        cancelled = true;
        // Setting CANCELED here stops run() from reporting FINISHED, since run() sets FINISHED
        // only when state is not CANCELED.
        state = CANCELED;

        // Clears the shared progress flag that run() set to true at its start.
        VcardProgress.setRunning(false);
        if (vCardReader != null) {
            vCardReader.cancel();
        }
    }

    @Override
    public void finalize() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog cancels the import the same way as a direct call.
        cancel();
    }

    @Override
    public void run() {
        state = RUNNING;
        int totalCount = 0;
        wakeLock.acquire();
        try {
            // VcardProgress is shared static state; it is reset here so the final message's count
            // covers only this import.
            VcardProgress.resetCount();
            VcardProgress.resetState();
            VcardProgress.setRunning(true);
            
            // An empty path skips the import and, unless cancelled, ends as FINISHED with arg2 0.
            if (!TextUtils.isEmpty(filePath)) {
                AppHelper.sendMessageWhat(this.handler, 6);

                totalCount = countVCards(filePath);
                if (totalCount > 0) {
                    vCardCount = totalCount;
                } else {
                    // A file with no complete card returns with state still RUNNING, so the final
                    // message reports arg1 21.
                    return;
                }

                loadContactNames();
                AppHelper.sendMessageWhatArg(this.handler, 8, totalCount);

                VCardConfig vcardConfig = new VCardConfig();
                String encoding = vcardConfig.getCharset();
                // An empty configured charset falls back to UTF-8, so importVCardFile never
                // receives null from here.
                if (TextUtils.isEmpty(encoding)) {
                    encoding = "UTF-8";
                }
                if (!importVCardFile(filePath, encoding, vcardConfig)) {
                    // the error dialog is already posted; report FAILED, not success
                    state = FAILED;
                    return;
                }
            }

            // A cancel during parsing keeps CANCELED instead of being overwritten by FINISHED.
            if (state != CANCELED) {
                state = FINISHED;
            }
        }
        finally {
            if (wakeLock != null) {
                wakeLock.release();
            }

            // Count kept by the shared VcardProgress, used as arg2 for every end state except
            // FINISHED.
            int processedCount = VcardProgress.getCount();
            Message message = new Message();
            message.what = 12;
            message.arg2 = processedCount;
            switch (state) {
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
                    // On success arg2 is replaced by the number of cards counted in the file, not
                    // the number imported.
                    message.arg2 = totalCount;
                    message.arg1 = 30;
                    break;
                    
                // 失败结束
                case FAILED:
                    // Failure here uses code 35 and an empty obj, unlike the export thread, which
                    // sends 34 with a message.
                    message.arg1 = 35;
                    message.obj = "";
                    break;
            }
            
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }
}
