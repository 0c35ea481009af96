/*
 * Checks the new password and its confirmation locally, then sends the change through one
 * NetRequest. NetRequest's end callbacks, onUploadComplete and onUploadFailed, both lead to
 * onReply, which stores the new password in accountPrefs only on success. OK stays disabled from
 * sending until any reply, so at most one change is in flight. onDestroy cancels a request that is
 * still running.
 */
package com.jallaren.antivirus.account.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.common.AccountUtils;
import com.jallaren.antivirus.net.client.NetCallback;
import com.jallaren.antivirus.net.client.NetRequest;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumAccount;

/**
 * Changes the password of the signed-in account. The contact server gets command 905 with
 * Username, Password (the current one) and NewPassword, and answers Result 10 when it is done or
 * ErrorCode 102 when the current password is wrong.
 */
public class AccountChangePassword extends Activity implements View.OnClickListener, NetCallback {

    static final int COMMAND_CHANGE_PASSWORD = 905;

    private NetRequest request;
    /**
     * Held from submit until onReply, which stores it when the server confirms the change.
     */
    private String newPassword = "";

    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmView;
    private View errorLayout;
    private TextView errorView;
    private Button okButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_account_change);

        ((TextView) findViewById(R.id.account_user)).setText(AccountUtils.getAccountName(this));
        oldPasswordView = (EditText) findViewById(R.id.contact_account_change_pwdorg);
        newPasswordView = (EditText) findViewById(R.id.contact_account_change_pwdnew);
        confirmView = (EditText) findViewById(R.id.contact_account_change_pwdcfm);
        errorLayout = findViewById(R.id.layout_error);
        errorView = (TextView) findViewById(R.id.error_msg);
        okButton = (Button) findViewById(R.id.contact_account_change_ok);
        cancelButton = (Button) findViewById(R.id.contact_account_change_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // One NetRequest serves every submit; this screen is both its context and its callback.
        request = new NetRequest(this, this);
    }

    @Override
    protected void onDestroy() {
        request.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            finish();
        } else if (view == okButton) {
            submit();
        }
    }

    private void submit() {
        String oldPassword = oldPasswordView.getText().toString();
        newPassword = newPasswordView.getText().toString();
        // checkNewPassword returns 0 for an acceptable password, or else a string resource id for
        // the error. The confirmation is compared only after that check passes, so the first
        // problem found is the one shown.
        int error = SignInActivity.checkNewPassword(newPassword);
        if (error == 0 && !newPassword.equals(confirmView.getText().toString())) {
            error = R.string.account_text_confirmpsw_wrong;
        }
        if (error != 0) {
            showError(getString(error));
            return;
        }
        // The old error is hidden and OK is disabled before sending, so a second tap cannot send
        // the command twice.
        errorLayout.setVisibility(View.GONE);
        okButton.setEnabled(false);

        ContentValues params = new ContentValues();
        params.put("Username", AccountUtils.getAccountName(this));
        // The current password is not checked here; the server judges it and answers ErrorCode 102
        // when it is wrong.
        params.put("Password", oldPassword);
        params.put("NewPassword", newPassword);
        request.send(COMMAND_CHANGE_PASSWORD, params);
    }

    private void showError(String text) {
        errorView.setText(text);
        errorLayout.setVisibility(View.VISIBLE);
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
        // A completed request carries only its result, so errorCode 0 and no message go with it.
        onReply(result, 0, null);
    }

    @Override
    public void onUploadFailed(int requestId, int errorCode, String message) {
        // A failed request carries the server's code and message; result 0 goes with them.
        onReply(0, errorCode, message);
    }

    /** NetRequest reports the end on the main thread: result 10, or the server's error code and message. */
    private void onReply(int result, int errorCode, String message) {
        // A reply that arrives after finish has begun is dropped, so nothing is stored or shown.
        if (isFinishing()) {
            return;
        }
        // OK comes back on every outcome, so the user can try again after an error.
        okButton.setEnabled(true);
        if (result == SignInActivity.RESULT_DONE) {
            // Only success stores the new password, so the saved one changes only when the server
            // has accepted it.
            NQSPFManager.getInstance(this).accountPrefs.putString(EnumAccount.password, newPassword);
            Toast.makeText(this, R.string.account_text_modify_password_succ, Toast.LENGTH_SHORT).show();
            finish();
        } else if (errorCode == SignInActivity.ERROR_WRONG_PASSWORD) {
            showError(getString(R.string.account_invalid_password));
        } else if (errorCode != 0 && !TextUtils.isEmpty(message)) {
            showError(message);
        } else {
            showError(getString(R.string.network_connect_error));
        }
    }
}
