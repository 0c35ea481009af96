/*
 * Wraps another click listener so that a dialog button closes its dialog and then forwards the
 * same click to the wrapped listener.
 */
package com.nq.sdk.xp.view.nqfamily;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
  final Dialog dialog;
  final View.OnClickListener listener;
  final NqFamilyView view;

  DialogDismissListener(NqFamilyView view, Dialog dialog, View.OnClickListener listener) {
    this.view = view;
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public final void onClick(View v) {
    // The dialog is closed before the wrapped handler runs.
    this.dialog.dismiss();
    this.listener.onClick(v);
  }
}
