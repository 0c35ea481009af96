/*
 * Checks the e-mail and password typed on the chosen tab, sends them through NetRequest, and
 * handles the reply that comes back through the NetCallback methods. submit keeps the account and
 * password it sent in fields, so onReply can save exactly those once the server answers
 * RESULT_DONE. The signUp flag, set only by showTab, decides which fields submit reads, which
 * checks apply and which command goes out. While a request runs, the progress layout covers the
 * form and the execute button is disabled. onReply undoes both before it acts on the answer.
 */
package com.jallaren.antivirus.account.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.common.AppHelper;
import com.jallaren.antivirus.contact.ui.ContactMainActivity;
import com.jallaren.antivirus.net.client.NetCallback;
import com.jallaren.antivirus.net.client.NetRequest;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumAccount;

/**
 * Signs in to the contact-backup account, or signs up for one, on two tabs. The contact server
 * gets command 903 (sign in) or 904 (sign up) with Username (the e-mail) and Password, and
 * answers Result 10 when it is done, or ErrorCode 102 (wrong e-mail or password) or 103 (the
 * e-mail already has an account). On success the account is stored and the screen closes; with
 * the extra backup_sign_in or restore_sign_in it opens the contacts screen, which then starts
 * that backup or restore.
 */
public class SignInActivity extends Activity implements View.OnClickListener, NetCallback {

    static final int COMMAND_SIGN_IN = 903;
    static final int COMMAND_SIGN_UP = 904;
    static final int RESULT_DONE = 10;
    static final int ERROR_WRONG_PASSWORD = 102;
    static final int ERROR_ACCOUNT_EXISTS = 103;

    private NetRequest request;
    /**
     * Which tab is shown. submit reads it to choose the fields, the checks and the command.
     */
    private boolean signUp = false;
    /**
     * The e-mail and password of the request in flight. The reply carries neither, so they are
     * kept here for onReply to save on success.
     */
    private String account = "";
    private String password = "";

    private TextView tabSignIn;
    private TextView tabSignUp;
    private View signInLayout;
    private View signUpLayout;
    private View progressLayout;
    private TextView progressText;
    private Button executeButton;
    private EditText signInAccount;
    private EditText signInPassword;
    private EditText signUpAccount;
    private EditText signUpPassword;
    private EditText signUpConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_sign_in);

        tabSignIn = (TextView) findViewById(R.id.tab_sign_in);
        tabSignUp = (TextView) findViewById(R.id.tab_sign_up);
        signInLayout = findViewById(R.id.layout_sign_in);
        signUpLayout = findViewById(R.id.layout_sign_up);
        progressLayout = findViewById(R.id.layout_progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        executeButton = (Button) findViewById(R.id.btn_excute);
        signInAccount = (EditText) findViewById(R.id.sign_in_account);
        signInPassword = (EditText) findViewById(R.id.sign_in_password);
        signUpAccount = (EditText) findViewById(R.id.sign_up_account);
        signUpPassword = (EditText) findViewById(R.id.sign_up_password);
        signUpConfirm = (EditText) findViewById(R.id.sign_up_confirm_psw);

        tabSignIn.setOnClickListener(this);
        tabSignUp.setOnClickListener(this);
        executeButton.setOnClickListener(this);

        // The activity is both the context and the callback of the request, so replies arrive in
        // onUploadComplete and onUploadFailed.
        request = new NetRequest(this, this);
        // Starts on the sign-in tab. showTab also sets the signUp flag, so it runs before any
        // click can reach submit.
        showTab(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still running before the activity goes away.
        request.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == tabSignIn) {
            showTab(false);
        } else if (view == tabSignUp) {
            showTab(true);
        } else if (view == executeButton) {
            submit();
        }
    }

    private void showTab(boolean up) {
        signUp = up;
        tabSignIn.setSelected(!up);
        tabSignUp.setSelected(up);
        signInLayout.setVisibility(up ? View.GONE : View.VISIBLE);
        signUpLayout.setVisibility(up ? View.VISIBLE : View.GONE);
        executeButton.setText(up ? R.string.account_register : R.string.account_sign_in);
    }

    private void submit() {
        int error;
        // A sign-up passes three checks in order and stops at the first that fails: a valid
        // e-mail, then the new-password rules, then the confirm box matching the password exactly.
        if (signUp) {
            // The e-mail is trimmed but the password is taken as typed, so leading or trailing
            // spaces count as password characters.
            account = signUpAccount.getText().toString().trim();
            password = signUpPassword.getText().toString();
            error = checkAccount(account);
            if (error == 0) {
                error = checkNewPassword(password);
            }
            if (error == 0 && !password.equals(signUpConfirm.getText().toString())) {
                error = R.string.account_psw_not_match;
            }
        } else {
            account = signInAccount.getText().toString().trim();
            password = signInPassword.getText().toString();
            error = checkAccount(account);
            // Sign-in checks only the length, so an existing password such as "111111", which
            // checkNewPassword would reject, is still sent.
            if (error == 0 && password.length() < 6) {
                error = R.string.account_password_length_less_6;
            }
        }
        // Each check returns a string resource id, with 0 meaning no error, so the first broken
        // rule's message is shown and nothing is sent.
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        ContentValues params = new ContentValues();
        params.put("Username", account);
        params.put("Password", password);
        progressText.setText(signUp ? R.string.account_signing_up : R.string.account_signing_in);
        progressLayout.setVisibility(View.VISIBLE);
        // Disabling the button stops a second tap from sending a duplicate request while this one
        // runs.
        executeButton.setEnabled(false);
        request.send(signUp ? COMMAND_SIGN_UP : COMMAND_SIGN_IN, params);
    }

    private static int checkAccount(String account) {
        // Returns 0 for a matching address, otherwise the message id; an empty field never
        // matches, so it gets the invalid-e-mail message.
        return Patterns.EMAIL_ADDRESS.matcher(account).matches() ? 0 : R.string.account_invalid_email;
    }

    /**
     * The rules of a new password: at least 6 characters, not one character repeated and not a
     * run like "123456". Returns the message of the rule broken, 0 when none is.
     */
    static int checkNewPassword(String password) {
        if (password.length() < 6) {
            return R.string.account_password_length_less_6;
        }
        // Compares every character with the first. For example, "aaaaaa" leaves same true, while
        // "aaaaab" clears it at index 5.
        boolean same = true;
        for (int i = 1; i < password.length(); i++) {
            if (password.charAt(i) != password.charAt(0)) {
                same = false;
                break;
            }
        }
        // Both a single repeated character and a run found by AppHelper.isSequentialChars give the
        // same message.
        if (same || AppHelper.isSequentialChars(password)) {
            return R.string.account_same_or_continuation_character;
        }
        return 0;
    }

    /** The request has no file to send or receive: nothing to show of its transfer. */
    @Override
    public void onTransferStarted(int requestId, long total) {
    }

    @Override
    public void onTransferProgress(int requestId, long done, long total) {
    }

    @Override
    public void onUploadComplete(int requestId, int result) {
        // A completed upload carries the server's result, with error code 0 meaning none.
        onReply(result, 0, null);
    }

    @Override
    public void onUploadFailed(int requestId, int errorCode, String message) {
        // Result 0 never equals RESULT_DONE, so a failure always ends in the error toast.
        onReply(0, errorCode, message);
    }

    /** NetRequest reports the end on the main thread: result 10, or the server's error code and message. */
    private void onReply(int result, int errorCode, String message) {
        // A reply that arrives after the user has left the screen is ignored, so no account is
        // saved and no contacts screen opens.
        if (isFinishing()) {
            return;
        }
        progressLayout.setVisibility(View.GONE);
        executeButton.setEnabled(true);
        if (result == RESULT_DONE) {
            // The account name and the password are saved before the screen closes, from the
            // fields that submit set.
            AccountUtils.setAccountName(this, account);
            NQSPFManager.getInstance(this).accountPrefs.putString(EnumAccount.password, password);
            // Without a backup_sign_in or restore_sign_in extra, the screen only closes and
            // returns to whatever opened it.
            returnToContacts();
            finish();
            return;
        }
        String text;
        if (errorCode == ERROR_WRONG_PASSWORD) {
            text = getString(R.string.account_wrong_username_psw);
        } else if (errorCode == ERROR_ACCOUNT_EXISTS) {
            text = getString(R.string.account_already_exists);
        } else if (errorCode != 0 && !TextUtils.isEmpty(message)) {
            text = message;
        } else {
            text = getString(R.string.network_connect_error);
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A sign-in asked for by a backup or a restore goes back to the contacts screen, which starts
     * it. CLEAR_TOP closes the contacts screen that opened this one, so a new one reads the
     * extras.
     */
    private void returnToContacts() {
        // Both extras default to false, so a plain sign-in never opens the contacts screen.
        boolean backup = getIntent().getBooleanExtra("backup_sign_in", false);
        boolean restore = getIntent().getBooleanExtra("restore_sign_in", false);
        if (backup || restore) {
            Intent intent = new Intent(this, ContactMainActivity.class);
            intent.putExtra("from_signin_activity_backup", backup);
            intent.putExtra("from_signin_activity_restore", restore);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
