/*
 * Click handler for one family list item: it hands the item to the view's click handling and then
 * logs the stored apk-first preference.
 */
package com.nq.sdk.xp.view.nqfamily;

import android.view.View;

import com.nq.sdk.xp.common.PreferenceManager;
import com.nq.sdk.xp.common.util.Logger;
import com.nq.sdk.xp.model.NqFamilyItem;

final class ItemClickListener implements View.OnClickListener {
  final NqFamilyItem item;
  final NqFamilyView view;

  ItemClickListener(NqFamilyView view, NqFamilyItem item) {
    this.view = view;
    this.item = item;
  }

  @Override
  public final void onClick(View v) {
    this.view.clickItem(this.item);
    // Runs after clickItem, so it logs the preference as it reads once the click has been handled.
    Logger.log("apk first:"
        + PreferenceManager.getInstance(this.view.getContext()).getApkFirst());
  }
}
