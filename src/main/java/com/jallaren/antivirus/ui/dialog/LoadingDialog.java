/*
 * Builds a titleless horizontal row of a default spinner and a text view in code. The text stays
 * empty until setMessage fills it, and setMessage can be called again while the dialog shows.
 */
package com.jallaren.antivirus.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while the user waits for work without a known length.
 */
public class LoadingDialog extends Dialog {
	private final TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView below, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(context));

		messageView = new TextView(context);
		// Left padding only, so the text sits one pad away from the spinner.
		messageView.setPadding(pad, 0, 0, 0);
		root.addView(messageView);
		setContentView(root);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
}
