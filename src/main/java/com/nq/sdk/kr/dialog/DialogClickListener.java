/*
 * Handles a tap on the piracy dialog's confirm area: it opens the app market for the tapped view's
 * context and sets KrSdk's pending flag to true.
 */
package com.nq.sdk.kr.dialog;

import android.content.Context;
import android.view.View;

import com.nq.sdk.common.util.AppLauncher;
import com.nq.sdk.kr.KrSdk;

final class DialogClickListener implements View.OnClickListener
{
    /**
     * Stored by the constructor but not read in onClick.
     */
    final PiracyDialog owner;

    DialogClickListener(PiracyDialog piracyDialog)
    {
        owner = piracyDialog;
    }

    @Override
    public final void onClick(View view)
    {
        Context context = view.getContext();

        AppLauncher.openMarket(context);

        KrSdk.setPending(true);
    }
}
