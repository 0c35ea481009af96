/*
 * Builds a titleless vertical stack of title, message, horizontal bar and count text in code, and
 * hands each view out through a getter. It never sets text or progress itself, so the owner writes
 * to these live views directly, also while the dialog is showing. This is not
 * android.app.ProgressDialog, which ProgressTask uses.
 */
package com.jallaren.antivirus.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A determinate progress dialog: a title, a message line, a horizontal bar and the count under
 * it. The owner fills them.
 */
public class ProgressDialog extends Dialog {
	private final TextView titleView;
	private final TextView messageView;
	private final ProgressBar progressBar;
	private final TextView progressText;

	public ProgressDialog(Context context) {
		super(context);
		// Before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		root.addView(titleView);

		messageView = new TextView(context);
		root.addView(messageView);

		// The horizontal style attribute makes a determinate bar; its max stays at the ProgressBar
		// default of 100 until the owner sets another.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		progressText = new TextView(context);
		root.addView(progressText);
		setContentView(root);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMessageView() {
		return messageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getProgressText() {
		return progressText;
	}
}
