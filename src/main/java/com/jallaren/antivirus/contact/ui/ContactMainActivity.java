/*
 * Screen for backing up the phone's contacts to a network account and restoring them. onCreate
 * binds the views and builds a ContactBackupController and a ContactCloudRestoreHelper that share
 * the activity's ContactMainHandler. onResume requests account info over HTTP, then redraws status
 * and buttons. currentState decides which button is usable and what back does; each start method
 * stops the contacts watcher, and each stop method restarts it, as does onDestroy.
 * parseAccountInfo caches the backup time and network count in contact prefs, which refreshStatus,
 * updateStatusText and isBackupCountMatched read back.
 */
package com.jallaren.antivirus.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.android.nqhttp.NQHttpRequest;
import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.account.ui.SignInActivity;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppConstants;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.vcard.VcardConstants;
import com.jallaren.antivirus.ui.RoundProgressBar;
import com.jallaren.antivirus.ui.dialog.ConfirmDialog;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.PrefsHelper;

public class ContactMainActivity extends BaseActivity
{
  /**
   * Static, so every instance shares it. onDestroy resets both flags, and updateStatusText reads
   * backedUp.
   */
  public static boolean backedUp = false;

  /**
   * Cleared in onDestroy together with backedUp.
   */
  public static boolean restored = false;

@Override
public boolean onTouchEvent(MotionEvent event) {
	// Reports every touch on the activity as unhandled instead of passing it to the superclass.
	return false;
}

/**
 * Asks whether to sign out, with Cancel and Sign out buttons. Each button's listener holds this dialog so
 * it can dismiss it.
 */
final void showConfirmDialog()
{
  ConfirmDialog localConfirmDialog = new ConfirmDialog(this, getString(R.string.account_sign_out), getString(R.string.contacts_eixt_account_prompt), getString(R.string.more_label_cancel), getString(R.string.account_sign_out));

  localConfirmDialog.setPositiveListener(new DismissDialogClickListener(this, localConfirmDialog));

  localConfirmDialog.setNegativeListener(new DismissClearBackupListener(this, localConfirmDialog));

  localConfirmDialog.show();
}

  /**
   * 0 when idle, backupState (1) while a backup runs, restoreState (2) while a restore runs.
   * onKeyDown, handleBackPressed, updateButtons and both label methods branch on it, so every
   * start and stop method sets it before calling updateButtons.
   */
  int currentState = 0;

  /**
   * Only read by dismissPopup, which onDestroy calls; a null value is skipped.
   */
  PopupWindow popupWindow;
View tipView;
  /**
   * Taken from the launching intent's "type" extra, 0 when the extra is absent.
   */
  private int type = 0;
  private TextView titleView = null;
  private LinearLayout loggedOutLayout = null;
  private LinearLayout loggedInLayout = null;
  private LinearLayout contactsButton = null;

@SuppressWarnings("unused")
private TextView contactCountView = null;
@SuppressWarnings("unused")
private TextView networkCountView = null;

  /**
   * backupState and restoreState are the non-zero values currentState takes; 0 stands for idle.
   */
  public final int backupState = 1;

  public final int restoreState = 2;

  /**
   * Built once in onCreate with this activity and the shared handler; stopBackup only releases it,
   * and onDestroy releases it and sets it to null.
   */
  ContactBackupController backupWorker;

  /**
   * Built alongside backupWorker; stopRestore stops it but keeps the reference, and onDestroy
   * stops it and sets it to null.
   */
  ContactCloudRestoreHelper restoreWorker;

  /**
   * Holds at most one confirm dialog: onBackupClick cancels the previous one and showExitDialog
   * dismisses a showing one before a new dialog is assigned.
   */
  ConfirmDialog confirmDialog;

@SuppressWarnings("unused")
private TextView contactCountSummary = null;
private TextView networkNumView = null;

@SuppressWarnings("unused")
TextView backupTimeView = null;
@SuppressWarnings("unused")
private LinearLayout noAccountLayout = null;

  PrefsHelper prefsHelper;

@SuppressWarnings("unused")
private ImageView backupIcon = null;
@SuppressWarnings("unused")
private ImageView restoreIcon = null;
  @SuppressWarnings("unused")
private RelativeLayout backupButton = null;
  @SuppressWarnings("unused")
private RelativeLayout restoreButton = null;
private TextView backupTitle;
private TextView restoreTitle;
  private TextView backupLabel;
  private TextView restoreLabel;
  @SuppressWarnings("unused")
RoundProgressBar backupProgress;
  @SuppressWarnings("unused")
RoundProgressBar restoreProgress;
private TextView accountNameView;
/**
 * Loaded in onCreate from the ContactBackupTip string array.
 */
String[] tips;
  /**
   * Shared by both workers and by the delayed starts posted in onCreate; onDestroy removes
   * everything still queued on it.
   */
  private ContactMainHandler handler = new ContactMainHandler(this);

  AdapterView.OnItemClickListener signedInMenuListener = new ChangePasswordItemListener(this);

  AdapterView.OnItemClickListener signedOutMenuListener = new OptionsItemClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Called before super.onCreate and setContentView, since a window feature has to be requested
    // before content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.dialog_contact_main);
    this.type = getIntent().getIntExtra("type", 0);

    this.titleView = ((TextView)findViewById(R.id.title_text_view));
    this.titleView.setText(R.string.sync_contacts);

    this.accountNameView = ((TextView)findViewById(R.id.email_textView));
    this.contactCountSummary = ((TextView)findViewById(R.id.contact_contacts_count_textView));
    
    this.contactCountView = ((TextView)findViewById(R.id.contacts_count));
    this.networkCountView = ((TextView)findViewById(R.id.network_contact_count));
    this.backupLabel = ((TextView)findViewById(R.id.contact_backup_state));

    this.backupTitle = ((TextView)findViewById(R.id.contact_backup_titel));
    this.restoreTitle = ((TextView)findViewById(R.id.contact_restore_titel));

    this.restoreLabel = ((TextView)findViewById(R.id.contact_retore_state));

    this.networkNumView = ((TextView)findViewById(R.id.backup_contact_count));

    this.loggedOutLayout = ((LinearLayout)findViewById(R.id.contact_login_status_linearlayout));
    this.loggedInLayout = ((LinearLayout)findViewById(R.id.menu_title_containter));
    this.contactsButton = ((LinearLayout)findViewById(R.id.contact_contacts_info_linearlayout));
    this.backupIcon = ((ImageView)findViewById(R.id.backup_icon_imageView));
    this.restoreIcon = ((ImageView)findViewById(R.id.contact_retore_state_icon_imageView));
    this.noAccountLayout = ((LinearLayout)findViewById(R.id.no_account_layout));
    this.backupTimeView = ((TextView)findViewById(R.id.contact_latest_backup_time));
    this.loggedOutLayout.setBackgroundColor(getResources().getColor(R.color.main_background_color));
    this.loggedInLayout.setBackgroundColor(getResources().getColor(R.color.main_background_color));
    ((RelativeLayout)findViewById(R.id.backup_info)).setBackgroundColor(getResources().getColor(R.color.main_background_color));
    this.backupProgress = ((RoundProgressBar)findViewById(R.id.backup_progress_bar));
    // Progress runs on a 0 to 100 scale; stopBackup and stopRestore set it back to 0.
    this.backupProgress.setMaxProgress(100);

    this.restoreProgress = ((RoundProgressBar)findViewById(R.id.contact_retore_state_progress_bar));
    this.restoreProgress.setMaxProgress(100);

    this.contactsButton.setOnClickListener(new SignInLaunchListener(this));

    this.backupButton = ((RelativeLayout)findViewById(R.id.backup_sync_up_layout));
    this.backupButton.setOnClickListener(new SyncModeListener(this));

    this.restoreButton = ((RelativeLayout)findViewById(R.id.contact_retore_state_layout));
    this.restoreButton.setOnClickListener(new SyncModeToggleListener(this));


    this.tips = this.context.getResources().getStringArray(R.array.ContactBackupTip);
    initHelpView();
    this.prefsHelper = NQSPFManager.getInstance(this.context).contactPrefs;
    if (AccountUtils.needsSignIn(this.context))
    {
    }
    if (this.prefsHelper.getBoolean(NQSPFManager.EnumContact.contactChanged, Boolean.valueOf(false)))
    {
    }

    this.currentState = 0;

    this.backupWorker = new ContactBackupController(this, this.handler, this);
    this.restoreWorker = new ContactCloudRestoreHelper(this, this.handler, this);

    // When the screen is opened from the sign-in screen with one of these extras, a start runnable
    // is posted to run one second from now on the handler, after both workers above exist. The
    // backup extra wins if both are true.
    if (getIntent().getBooleanExtra("from_signin_activity_backup", false))
    {
      this.handler.postAtTime(new StartBackupRunnable(this), SystemClock.uptimeMillis() + 1000L);
    }
    else if (getIntent().getBooleanExtra("from_signin_activity_restore", false))
    {
      this.handler.postAtTime(new StartRestoreRunnable(this), SystemClock.uptimeMillis() + 1000L);
    }
  }

  @Override
protected void onDestroy()
  {
    // Runs super first, then clears the static flags, ends both workers, restarts the contacts
    // watcher and drops pending handler work, so nothing queued runs after the workers are gone.
    super.onDestroy();

    backedUp = false;
    restored = false;

    if (this.backupWorker != null)
    {
      this.backupWorker.release();
      this.backupWorker = null;
    }

    if (this.restoreWorker != null)
    {
      this.restoreWorker.stop();
      this.restoreWorker = null;
    }

    // Pairs with stopWatchingContacts from startBackup or startRestore. It also runs when no sync was
    // started.
    AppHelper.startWatchingContacts(this.context);
    // A null token removes every pending callback and message, including a start runnable from
    // onCreate that has not run yet.
    if (this.handler != null)
      this.handler.removeCallbacksAndMessages(null);

    dismissPopup();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // When idle, finish is called and the key still goes to super. During a backup or restore,
    // back stops it, shows a toast and returns true, which keeps the screen open.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (currentState == 0)
    	 finish();
      else if( currentState == backupState)
      {
        stopBackup();
        Toast.makeText(this.context, getString(R.string.stop_backup_tip), Toast.LENGTH_SHORT).show();
        return true;
      }
      else if (currentState == restoreState)
      {
        stopRestore();
        Toast.makeText(this.context, getString(R.string.stop_restore_tip), Toast.LENGTH_SHORT).show();
        return true;
      }
    }
    
    return super.onKeyDown(keyCode, event);
  }


  @Override
protected void onPause()  {

    super.onPause();
  }

  @Override
protected void onResume() { super.onResume();

    // An empty or missing account name skips the network request; status and buttons are redrawn
    // either way from the cached prefs.
    String acctEmail = NQSPFManager.getInstance(this)
      .accountPrefs.getString(NQSPFManager.EnumAccount.account_name);

    if (!TextUtils.isEmpty(acctEmail)) {
      fetchAccountInfo(this, acctEmail);
    }
    refreshStatus();
    updateButtons();
  }

  @Override
protected void onStart() {
    super.onStart(); }

  @Override
protected void onStop() {
    super.onStop();
  }



private void fetchAccountInfo(Context context, String email)
{
  // The URL is the account info base URL with the email appended directly. Any exception from
  // sendRequest is only printed, and the cached prefs stay as they were.
  NQHttpRequest request = new NQHttpRequest(context, new BackupTimeCallback(this, context));
  String url = AppConstants.CONTACT_ACCOUNT_INFO_URL + email;
  try {
    LogUtil.logDebug("AVService", "ContactAccountInfoURL: " + url);
    request.sendRequest(url);
  }
  catch (Exception e) {
    e.printStackTrace();
  }
}

/**
 * Splits the reply on '#': the first part is the backup time and the second the network count, and
 * each is stored only when non-empty. Example: "XTY+Z#42" stores "42" as the count and "X Y" as
 * the time, with every 'T' turned into a space and everything from the first '+' dropped. "#42"
 * stores only the count; "X#" stores only the time, since split drops trailing empty parts.
 */
final void parseAccountInfo(Context context, String postinfo)
{
  LogUtil.logDebug("AVService", "parseAccountInfo: " + postinfo);
  PrefsHelper prefsClear = NQSPFManager.getInstance(context).contactPrefs;
  if (!TextUtils.isEmpty(postinfo))
  {
    // format: "<backup time>#<network contact count>"
    String[] temp = postinfo.split("#");
    String num = "";
    String time = "";
    if (temp.length > 0)
      time = temp[0];
    if (temp.length > 1) {
      num = temp[1];
    }
    if (!TextUtils.isEmpty(num)) {
      prefsClear.putString(NQSPFManager.EnumContact.contacts_network_num, num);
    }
    if (!TextUtils.isEmpty(time))
    {
      time = time.replace("T", " ");
      String[] tempTime = time.split("\\+");
      time = tempTime[0];
      prefsClear.putString(NQSPFManager.EnumContact.contacts_backup_time, time);
    }

    // contactChanged is cleared only on this non-empty path; an empty or null reply leaves it as
    // it was.
    prefsClear.putBoolean(NQSPFManager.EnumContact.contactChanged, Boolean.valueOf(false));
  }
  else
  {
    // These are the same "0" defaults that refreshStatus and updateStatusText use, so an empty
    // reply reads as no cached server data.
    prefsClear.putString(NQSPFManager.EnumContact.contacts_network_num, "0");
    prefsClear.putString(NQSPFManager.EnumContact.contacts_backup_time, "0");
  }
}
  private void initHelpView() {
	  
	    tipView = findViewById(R.id.help_imageview);
	    // Makes the help image visible and routes its clicks to ShowAccountMenuListener.
	    tipView.setVisibility(View.VISIBLE);

	    tipView.setOnClickListener(new ShowAccountMenuListener(this));
	  }
  

  /**
   * Redraws the account area, the local contact count and the network count from contact prefs and
   * the contacts provider; the "0" defaults stand for no cached server data.
   */
  final void refreshStatus()
  {
    String net_num_str = this.prefsHelper.getString(NQSPFManager.EnumContact.contacts_network_num, "0");
    String backup_time_str = this.prefsHelper.getString(NQSPFManager.EnumContact.contacts_backup_time, "0");
    boolean checkLogin = AccountUtils.needsSignIn(this.context);
    
    // needsSignIn true shows loggedInLayout and hides loggedOutLayout and noAccountLayout; false
    // does the reverse and fills in the account name and backup time.
    if (checkLogin)
    {
      this.loggedInLayout.setVisibility(View.VISIBLE);
      this.loggedOutLayout.setVisibility(View.GONE);
      this.noAccountLayout.setVisibility(View.GONE);
    }
    else {
      this.loggedInLayout.setVisibility(View.GONE);
      this.loggedOutLayout.setVisibility(View.VISIBLE);
      this.noAccountLayout.setVisibility(View.VISIBLE);
      this.accountNameView.setText(AccountUtils.getAccountName(getApplicationContext()));

      // The pattern "yyyy-MM-dd HH:mm" is used only for its length, 16. A stored time of 19
      // characters is cut to its first 16, dropping the seconds, and anything shorter, such as the
      // default "0", shows the null_backup_time text instead.
      if (backup_time_str.length() >= "yyyy-MM-dd HH:mm".length())
        this.backupTimeView.setText(backup_time_str.substring(0, "yyyy-MM-dd HH:mm".length()));
      else {
        this.backupTimeView.setText(getString(R.string.null_backup_time));
      }

    }

    String[] proj = { "_id" };
    Cursor cursor = getContentResolver().query(VcardConstants.CONTACTS_URI, proj, null, null, null);
    if (cursor == null)
    {
      Uri localcontent = Uri.parse("content://contacts/people");
      cursor = getContentResolver().query(localcontent, proj, null, null, null);
    }
    // Both views start at " 0" and change only when the cursor has rows. The leading space stays
    // in the text, which is why hasContacts and isBackupCountMatched trim before parsing.
    this.contactCountSummary.setText(" 0");
    this.contactCountView.setText(" 0");
    if (cursor != null)
    {
      cursor.moveToFirst();
      
      Integer contacts_size = Integer.valueOf(cursor.getCount());
      if (contacts_size.intValue() > 0)
      {
        this.contactCountSummary.setText(" " + contacts_size.toString());
        this.contactCountView.setText(" " + contacts_size.toString());
      }

      cursor.close();
    }


    // The "0" default shows the null_backup_count text when needsSignIn is true and " 0"
    // otherwise; any other cached value is shown as is, after a space.
    if (net_num_str.equals("0"))
    {
      if (checkLogin)
      {
        this.networkNumView.setText(getString(R.string.null_backup_count));
        this.networkCountView.setText(getString(R.string.null_backup_count));
      }
      else
      {
        this.networkNumView.setText(" 0");
        this.networkCountView.setText(" 0");
      }

    }
    else
    {
      this.networkNumView.setText(" " + net_num_str);
      this.networkCountView.setText(" " + net_num_str);
    }
  }
 


  /**
   * Parses the phone count from contactCountView and the cached network count, and returns true
   * when the phone has at least as many: 5 against 3 gives true, 3 against 5 gives false. An empty
   * view or a parse failure gives false, so onBackupClick asks before backing up.
   */
  private boolean isBackupCountMatched()
  {
    boolean isMatched = false;

    if ((this.contactCountView != null) && (this.contactCountView.getText() != null) && (this.contactCountView.getText().toString().length() > 0))
    {
      try
      {
    
        int ContactCount = Integer.valueOf(this.contactCountView.getText().toString().trim()).intValue();

   
        int server_ContactCount = Integer.valueOf(this.prefsHelper.getString(NQSPFManager.EnumContact.contacts_network_num, "0").trim()).intValue();

        if (ContactCount >= server_ContactCount)
        {
          isMatched = true;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return isMatched;
  }


  /**
   * Only a view that parses to exactly 0 gives false; an empty view or text that fails to parse
   * counts as having contacts.
   */
  private boolean hasContacts()
  {
    boolean hasContacts = true;

    if ((this.contactCountView != null) && (this.contactCountView.getText() != null) && (this.contactCountView.getText().toString().length() > 0))
    {
      try
      {
        
        int ContactCount = Integer.valueOf(this.contactCountView.getText().toString().trim()).intValue();

        if (ContactCount == 0)
        {
          hasContacts = false;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    return hasContacts;
  }



  /**
   * needsSignIn true opens SignInActivity with both sign-in extras set to false. Otherwise an
   * earlier confirm dialog is cancelled and one of three paths follows: an alert when the phone
   * shows 0 contacts, a direct backup when isBackupCountMatched holds, or else a confirm dialog.
   */
  final void onBackupClick()
  {
    if (AccountUtils.needsSignIn(this.context))
    {
      Intent intent = new Intent(this.context, SignInActivity.class);
      intent.putExtra("restore_sign_in", false);
      intent.putExtra("backup_sign_in", false);
      startActivity(intent);
    }
    else {
      if (this.confirmDialog != null)
      {
        this.confirmDialog.cancel();
        this.confirmDialog = null;
      }

      if (!hasContacts())
      {
        // No backup starts on this path.
        ConfirmDialog.showAlert(this, R.string.contacts_error_no_exportable, R.string.contacts_backup_dialog_title, R.string.more_label_ok, null);
      }
      else if (isBackupCountMatched())
      {
        startBackup();
      }
      else
      {
        // the server holds more contacts than the phone, ask before overwriting
        this.confirmDialog = new ConfirmDialog(this, getString(R.string.dialog_title_sure_backup_text), 
          getString(R.string.dialog_message_sure_backup_text), getString(R.string.common_dialog_positive_text), getString(R.string.contacts_backup_continue), 
          true, false);

        this.confirmDialog.setPositiveListener(this.confirmListener);
        this.confirmDialog.setNegativeListener(this.continueListener);

        this.confirmDialog.show();
      }
    }
  }

  final void startBackup()
  {
    // Each stopWatchingContacts is paired with startWatchingContacts in stopBackup or onDestroy.
    AppHelper.stopWatchingContacts(context);

    // Set before updateButtons runs, so the backup label shows its running text and the restore
    // button is disabled.
    this.currentState = backupState;

    
    // num_bg2 marks the running progress ring; stopBackup, and updateButtons in the idle state,
    // put progress_round back.
    this.backupProgress.setBackgroundResource(R.drawable.num_bg2);

    this.backupWorker.startBackup();

    updateButtons();
  }

/**
 * Releases the controller but keeps the reference, which only onDestroy sets to null. Progress is
 * reset and the buttons are redrawn before the contacts watcher is restarted.
 */
final void stopBackup()
{

  this.backupWorker.release();
  this.currentState = 0;

  this.backupProgress.setBackgroundResource(R.drawable.progress_round);

  this.backupProgress.setProgress(0);

 
  updateButtons();
  AppHelper.startWatchingContacts(context);
}


/**
 * Follows startBackup for the restore helper: the watcher is stopped, the state set and the
 * progress ring marked num_bg2 before the buttons are redrawn.
 */
final void startRestore()
{
  AppHelper.stopWatchingContacts(context);
  this.currentState = restoreState;
  this.restoreProgress.setBackgroundResource(R.drawable.num_bg2);
  // The restore begins with the download that restore() requests.
  this.restoreWorker.restore();
  updateButtons();
}
/**
 * Follows stopBackup: the helper is stopped but kept, progress is reset to 0, the buttons are
 * redrawn, and the contacts watcher is restarted last.
 */
final void stopRestore()
{
  this.restoreWorker.stop();
  this.currentState = 0;
  this.restoreProgress.setBackgroundResource(R.drawable.progress_round);
  this.restoreProgress.setProgress(0);
  updateButtons();
  AppHelper.startWatchingContacts(context);
}


/**
 * Updates both labels, then sets the buttons by currentState. Idle enables both with full icon
 * alpha (255); during one sync the other button is disabled, its icon is dropped to alpha 50, its
 * text is dimmed and its progress ring is set to num_bg3. The running button stays enabled.
 */
final void updateButtons()
{
  updateBackupLabel();
  updateRestoreLabel();

  if (this.currentState == 0)
  {
    this.backupButton.setEnabled(true);
    this.restoreButton.setEnabled(true);
    this.backupIcon.setAlpha(255);
    this.restoreIcon.setAlpha(255);
    this.backupTitle.setTextColor(getResources().getColor(R.color.main_title_color));
    this.backupLabel.setTextColor(getResources().getColor(R.color.main_title_color));
    this.restoreLabel.setTextColor(getResources().getColor(R.color.main_title_color));
    this.restoreTitle.setTextColor(getResources().getColor(R.color.main_title_color));

    // Idle puts both rings back to progress_round, undoing num_bg3 on whichever button was
    // disabled during the last sync.
    this.backupProgress.setBackgroundResource(R.drawable.progress_round);
    this.restoreProgress.setBackgroundResource(R.drawable.progress_round);
  }
  else if (this.currentState == restoreState)
  {
    this.backupButton.setEnabled(false);
    this.restoreButton.setEnabled(true);
    this.backupIcon.setAlpha(50);
    this.restoreIcon.setAlpha(255);
    this.backupProgress.setBackgroundResource(R.drawable.num_bg3);
    this.backupTitle.setTextColor(getResources().getColor(R.color.main_title_color_not_enable));
    this.backupLabel.setTextColor(getResources().getColor(R.color.main_title_color_not_enable));
    this.restoreLabel.setTextColor(getResources().getColor(R.color.main_title_color));
    this.restoreTitle.setTextColor(getResources().getColor(R.color.main_title_color));
  }
  else if (this.currentState == backupState)
  {
    this.backupButton.setEnabled(true);
    this.restoreButton.setEnabled(false);
    this.backupTitle.setTextColor(getResources().getColor(R.color.main_title_color));
    this.backupLabel.setTextColor(getResources().getColor(R.color.main_title_color));

    this.restoreLabel.setTextColor(getResources().getColor(R.color.main_title_color_not_enable));
    this.restoreTitle.setTextColor(getResources().getColor(R.color.main_title_color_not_enable));

    this.restoreProgress.setBackgroundResource(R.drawable.num_bg3);
    this.restoreIcon.setAlpha(50);
    this.backupIcon.setAlpha(255);

  }

  
}


/**
 * Field initializers run when the object is built, so both listeners exist before onBackupClick
 * can use them.
 */
final View.OnClickListener confirmListener = new DismissHelperListener(this);

final View.OnClickListener continueListener = new DismissAndStartBackupListener(this);



  /**
   * Unlike onBackupClick, there is no contact-count check or confirm dialog: when needsSignIn is
   * false, restore starts directly.
   */
  final void onRestoreClick()
  {
    if (AccountUtils.needsSignIn(this.context))
    {
      Intent intent = new Intent(this.context, SignInActivity.class);

      intent.putExtra("restore_sign_in", false);

      intent.putExtra("backup_sign_in", false);

      startActivity(intent);
    }
    else
    {
      startRestore();
    }
  }


  private void updateBackupLabel()
  {
    if (this.currentState == backupState)
    {
      this.backupLabel.setText(R.string.backuping_status_content);
    }
    else
    {
      updateStatusText();
    }
  }


  /**
   * Always sets the backup label title. The network count and backup time are rewritten only while
   * the static backedUp flag is set. The time is rewritten only when it holds at least 16
   * characters.
   */
  private void updateStatusText()
  {
    String net_num_str = this.prefsHelper.getString(NQSPFManager.EnumContact.contacts_network_num, "0");
    String backup_time_str = this.prefsHelper.getString(NQSPFManager.EnumContact.contacts_backup_time, "0");

    this.backupLabel.setText(R.string.latest_backup_time_title);

    if (backedUp)
    {
      this.networkNumView.setText(" " + net_num_str);

      this.networkCountView.setText(" " + net_num_str);

      if (backup_time_str.length() >= "yyyy-MM-dd HH:mm".length())
      {
        this.backupTimeView.setText(backup_time_str.substring(0, "yyyy-MM-dd HH:mm".length()));
      }
    }

  }


  private void updateRestoreLabel()
  {
    if (this.currentState == restoreState)
    {
      this.restoreLabel.setText(R.string.restoreing_status_content);
    }
    else
    {
      resetRestoreLabel();
    }
  }


  /**
   * Recounts local contacts on each idle label update, which keeps contactCountView current for
   * hasContacts and isBackupCountMatched.
   */
  private void resetRestoreLabel()
  {
    this.restoreLabel.setText(R.string.latest_restore_time_title);
    refreshContactCount();
  }


  /**
   * Same query and fallback as refreshStatus, but only the two local count views are touched.
   */
  private void refreshContactCount()
  {
    String[] proj = { "_id" };
    Cursor cursor = getContentResolver().query(VcardConstants.CONTACTS_URI, proj, null, null, null);
    if (cursor == null)
    {
      Uri localcontent = Uri.parse("content://contacts/people");
      cursor = getContentResolver().query(localcontent, proj, null, null, null);
    }
    this.contactCountSummary.setText(" 0");
    this.contactCountView.setText(" 0");
    if (cursor != null)
    {
      cursor.moveToFirst();
      Integer contacts_size = Integer.valueOf(cursor.getCount());
      if (contacts_size.intValue() > 0)
      {
        this.contactCountSummary.setText(" " + contacts_size.toString());
        this.contactCountView.setText(" " + contacts_size.toString());
      }

      cursor.close();
    }
  }

  /**
   * Mirrors onKeyDown's back handling.
   */
  @Override
  protected void handleBackPressed()
  {
    // Unlike onKeyDown, nothing is passed on to the superclass in any state.
    if (this.currentState == 0)
    {
      finish();
    }else if (this.currentState == backupState)
    {
      stopBackup();
      Toast.makeText(this.context, getString(R.string.stop_backup_tip), Toast.LENGTH_SHORT).show();
    }
    else if (this.currentState == restoreState)
    {
      stopRestore();
      Toast.makeText(this.context, getString(R.string.stop_restore_tip), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * showExitDialog uses this and signOutCancelListener as the positive and negative listeners of
   * its dialog.
   */
  private View.OnClickListener signOutConfirmListener = new AccountNameRestoreListener(this);

  private View.OnClickListener signOutCancelListener = new BackupSignInListener(this);

  /**
   * A confirm dialog that is showing is dismissed first; one that is not showing is simply
   * replaced.
   */
  public void showExitDialog()
  {
    if ((this.confirmDialog != null) && (this.confirmDialog.isShowing()))
    {
      this.confirmDialog.dismiss();
    }
    this.confirmDialog = new ConfirmDialog(this, getString(R.string.account_login_out_dialog_title_text), getString(R.string.account_login_out_dialog_message_text), 
      getString(R.string.common_dialog_positive_text), getString(R.string.more_label_ok), 
      true, false);

    this.confirmDialog.setPositiveListener(this.signOutConfirmListener);
    this.confirmDialog.setNegativeListener(this.signOutCancelListener);

    this.confirmDialog.show();
  }


  /**
   * A null popup is skipped; onDestroy calls this as its last step.
   */
  final void dismissPopup()
  {
    if (this.popupWindow != null)
      this.popupWindow.dismiss();
  }
}
