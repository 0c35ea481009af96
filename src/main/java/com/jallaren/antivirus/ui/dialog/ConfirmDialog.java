/*
 * Builds a simple dialog layout in code. buildBody lays out the title row, the text lines and an
 * empty button row, and createButton fills that row. Every button click goes through one shared
 * path, onButtonClick, which runs the assigned listener or falls back to closing. The button
 * fields are what onButtonClick compares against, so each constructor sets them before the dialog
 * can be shown. The static showAlert helpers resolve string resources and show a one-button dialog
 * in one call.
 */
package com.jallaren.antivirus.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.antivirus.R;

/**
 * The app's message dialog: a title, a message and one or two buttons, with an icon and a virus
 * name and description in the alert forms. The positive button has id popup_ok, the negative
 * one popup_cancel, so one listener can serve both. A button without a listener closes the
 * dialog: positive through onConfirm, negative by cancelling.
 */
public class ConfirmDialog extends Dialog {
	/**
	 * Compared by identity in onButtonClick; negativeButton stays null in the one-button forms, so
	 * no click can match it.
	 */
	private Button positiveButton;
	private Button negativeButton;
	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public ConfirmDialog(Activity activity, String title, String message, String positiveText) {
		// Delegates with no negative text, so only the positive button is made.
		this(activity, title, message, positiveText, null, false, false);
	}

	public ConfirmDialog(Activity activity, String title, String message, String positiveText,
			String negativeText) {
		this(activity, title, message, positiveText, negativeText, false, false);
	}

	/**
	 * The button whose flag is set is shown in bold, as the one suggested to the user.
	 */
	public ConfirmDialog(Activity activity, String title, String message, String positiveText,
			String negativeText, boolean positiveBold, boolean negativeBold) {
		super(activity);
		// buildBody must come first, because it adds the empty button row that createButton
		// appends to.
		LinearLayout root = buildBody(activity, title, message, null, null, null);
		positiveButton = createButton(root, positiveText, R.id.popup_ok, positiveBold);
		if (negativeText != null) {
			negativeButton = createButton(root, negativeText, R.id.popup_cancel, negativeBold);
		}
		setContentView(root);
	}

	/**
	 * Alert forms: the dismissing button comes first, the action second.
	 */
	public ConfirmDialog(Activity activity, String title, String message, String negativeText,
			String positiveText, Drawable icon) {
		// Watch the argument order: the negative text comes before the positive one, the reverse
		// of the String-only constructors.
		this(activity, title, message, negativeText, positiveText, icon, null, null);
	}

	public ConfirmDialog(Activity activity, String title, String message, String negativeText,
			String positiveText, Drawable icon, String virusName, String description) {
		super(activity);
		LinearLayout root = buildBody(activity, title, message, icon, virusName, description);
		// The negative button is added first, so it comes first in the row; here both buttons are
		// always created, even when a text is null.
		negativeButton = createButton(root, negativeText, R.id.popup_cancel, false);
		positiveButton = createButton(root, positiveText, R.id.popup_ok, false);
		setContentView(root);
	}

	/**
	 * Shows a one-button alert whose button runs listener, or only closes it when listener is
	 * null.
	 */
	public static void showAlert(Activity activity, int message, int title, int button,
			View.OnClickListener listener) {
		showAlert(activity, activity.getString(message), title, button, listener);
	}

	public static void showAlert(Activity activity, int message, int title, int button) {
		showAlert(activity, activity.getString(message), title, button, null);
	}

	public static void showAlert(Activity activity, String message, int title, int button) {
		showAlert(activity, message, title, button, null);
	}

	private static void showAlert(Activity activity, String message, int title, int button,
			View.OnClickListener listener) {
		// Uses the one-button constructor; title and button are resource ids resolved here, while
		// message is already text.
		ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(title), message,
				activity.getString(button));
		// A non-null listener replaces the default close, so such a dialog stays open until the
		// listener closes it.
		dialog.setPositiveListener(listener);
		dialog.show();
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeListener = listener;
	}

	/** One listener for both buttons; it tells them apart by id. */
	public void setButtonListener(View.OnClickListener listener) {
		// Replaces both listeners, so neither button closes the dialog on its own any more.
		positiveListener = listener;
		negativeListener = listener;
	}

	/** Runs when the positive button has no listener, before the dialog closes. */
	public void onConfirm() {
	}

	/**
	 * Final and package-private, reached only through ButtonClickListener; a view that is neither
	 * button is ignored.
	 */
	final void onButtonClick(View button) {
		if (button == positiveButton) {
			if (positiveListener != null) {
				positiveListener.onClick(button);
			} else {
				onConfirm();
				dismiss();
			}
		} else if (button == negativeButton) {
			if (negativeListener != null) {
				negativeListener.onClick(button);
			} else {
				// cancel rather than dismiss, so a cancel listener set on the dialog hears of it,
				// as it would for the back key.
				cancel();
			}
		}
	}

	private LinearLayout buildBody(Activity activity, String title, String message, Drawable icon,
			String virusName, String description) {
		// buildBody runs before setContentView in every constructor, so the window title is
		// dropped in time; only the bold title view built here shows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// E.g. at density 1.5, pad is 24 pixels and the bottom padding is 12.
		int pad = dp(16);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.HORIZONTAL);
		if (icon != null) {
			ImageView iconView = new ImageView(activity);
			iconView.setImageDrawable(icon);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
			iconParams.rightMargin = pad / 2;
			header.addView(iconView, iconParams);
		}
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(titleView);
		root.addView(header);

		addText(root, message, false);
		// Optional lines appear only in the alert form that passes them, in the order message,
		// bold virus name, description.
		if (virusName != null) {
			addText(root, virusName, true);
		}
		if (description != null) {
			addText(root, description, false);
		}

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonsParams.topMargin = pad;
		// The button row is added last on purpose: createButton finds it as root's last child and
		// casts it, so a view added after it would break that lookup.
		root.addView(buttons, buttonsParams);
		return root;
	}

	private void addText(LinearLayout root, String text, boolean bold) {
		TextView view = new TextView(getContext());
		view.setText(text);
		if (bold) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = dp(8);
		root.addView(view, params);
	}

	/** Adds a button to the button row, the last child of root. */
	private Button createButton(LinearLayout root, String text, int id, boolean bold) {
		LinearLayout buttons = (LinearLayout) root.getChildAt(root.getChildCount() - 1);
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		if (bold) {
			button.setTypeface(Typeface.DEFAULT_BOLD);
		}
		button.setOnClickListener(new ButtonClickListener(this));
		// Width 0 with weight 1 splits the row evenly: two buttons get half each, and one button
		// gets the whole row.
		buttons.addView(button, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	private int dp(int value) {
		// applyDimension returns a float and the cast truncates: 16 dp at density 1.33 gives
		// 21.28, so 21 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	static class ButtonClickListener implements View.OnClickListener {
		final ConfirmDialog dialog;

		ButtonClickListener(ConfirmDialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.onButtonClick(v);
		}
	}
}
