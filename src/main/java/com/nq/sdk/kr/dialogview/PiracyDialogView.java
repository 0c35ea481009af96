/*
 * Builds the piracy dialog's vertical white layout in code. The caller adds the views returned by
 * createTitleRow, createDescriptionView and createButtonRow, and then attaches the listeners.
 * createButtonRow creates the cancel text and the confirm container that the two setters target,
 * so a setter called earlier does nothing. Sizes pass through DialogStyle.toPixels, text comes
 * from ResourceUtil string keys, and images come from DialogAssets.
 */
package com.nq.sdk.kr.dialogview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nq.sdk.common.util.AppLauncher;
import com.nq.sdk.common.util.ResourceUtil;
import com.nq.sdk.kr.dialog.DialogAssets;

public final class PiracyDialogView extends LinearLayout
{
    private TextView cancelButton;
    private RelativeLayout confirmContainer;
    private TextView confirmButton;
    private DialogStyle styles;

    public PiracyDialogView(Context context)
    {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        // The shared style singleton. Whichever context reaches it first fixes the density for
        // every dialog.
        styles = DialogStyle.getInstance(getContext());
    }

    public final View createTitleRow()
    {
        RelativeLayout titleRow = new RelativeLayout(getContext());
        LayoutParams titleRowParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 24 dp margins on the left, top and right, and none at the bottom, so the description's
        // own 8 dp top margin sets the gap.
        titleRowParam.setMargins(styles.toPixels(24), styles.toPixels(24),
                styles.toPixels(24), 0);
        titleRow.setLayoutParams(titleRowParam);

        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(
                new RelativeLayout.LayoutParams(styles.toPixels(36),
                        styles.toPixels(36)));
        // for add exclamationIcon align
        icon.setId(DialogStyle.ICON_ID);
        icon.setImageDrawable(AppLauncher
                .getPackageIcon(getContext(), getContext().getPackageName()));

        ImageView exclamationIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams exclamationIconLayoutParams = new RelativeLayout.LayoutParams(
                styles.toPixels(17), styles.toPixels(17));
        // Aligning to the bottom and right of ICON_ID pins the 17 dp badge over the 36 dp icon's
        // lower-right corner. This relies on the icon carrying that id inside the same
        // RelativeLayout.
        exclamationIconLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, DialogStyle.ICON_ID);
        exclamationIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, DialogStyle.ICON_ID);
        exclamationIcon.setLayoutParams(exclamationIconLayoutParams);
        exclamationIcon.setImageDrawable(DialogAssets.getDrawable("dialogview/exclamation.png"));

        TextView title = new TextView(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        titleLayoutParams.setMargins(styles.toPixels(5), 0, 0, 0);
        // The title fills the space between the icon (after a 5 dp gap) and the row's right edge,
        // vertically centered against the row.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, DialogStyle.ICON_ID);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        title.setLayoutParams(titleLayoutParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, DialogStyle.TEXT_SIZE);
        title.setTextColor(DialogStyle.TITLE_COLOR);
        title.setText(ResourceUtil.getString(getContext(), "sdk_piracy_title"));

        // Add order sets drawing order, so the badge, added after the icon, is drawn on top of it.
        titleRow.addView(icon);

        titleRow.addView(exclamationIcon);

        titleRow.addView(title);

        return titleRow;
    }

    /**
     * The listener is applied only if createButtonRow has already run. It is not kept for later.
     */
    public final void setCancelClickListener(OnClickListener listener)
    {
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(listener);
        }
    }

    public final View createDescriptionView()
    {
        TextView description = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(styles.toPixels(24), styles.toPixels(8),
                styles.toPixels(24), 0);
        description.setLayoutParams(layoutParams);
        description.setTextColor(DialogStyle.DESCRIPTION_COLOR);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                DialogStyle.TEXT_SIZE);
        // The text comes from the "sdk_piracy_description" string resource. It sits below the
        // title with an 8 dp top gap and the same 24 dp side margins.
        description.setText(ResourceUtil.getString(getContext(), "sdk_piracy_description"));

        return description;
    }

    public final void setConfirmClickListener(OnClickListener listener)
    {
        if (confirmContainer != null)
        {
            // The listener goes on the whole container, so a tap on either the image or the text
            // triggers it.
            confirmContainer.setOnClickListener(listener);
        }
    }

    /**
     * The cancel half and the confirm half each have width 0 and weight 1, so they split the row
     * equally inside 16 dp horizontal padding. Cancel is on the left and confirm on the right, by
     * add order.
     */
    public final View createButtonRow()
    {
        LinearLayout buttonRow = new LinearLayout(getContext());
        buttonRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonRow.setPadding(styles.toPixels(16), styles.toPixels(8),
                styles.toPixels(16), styles.toPixels(8));
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        cancelButton = new TextView(getContext());
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        cancelLayoutParams.weight = 1;
        cancelLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        cancelButton.setLayoutParams(cancelLayoutParams);
        // The single-argument setTextSize uses sp, matching the explicit COMPLEX_UNIT_SP used for
        // the title and description.
        cancelButton.setTextSize(DialogStyle.TEXT_SIZE);
        cancelButton.setTextColor(DialogStyle.CANCEL_COLOR);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(ResourceUtil.getString(getContext(), "sdk_piracy_cancel"));
        // A minimum height of 48 dp for the touch target, for example 132 px at density 2.75.
        cancelButton.setMinHeight(styles.toPixels(48));

        confirmContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams confirmContainerLayoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        confirmContainerLayoutParams.weight = 1;
        confirmContainer.setLayoutParams(confirmContainerLayoutParams);

        ImageView confirmButtonGP = new ImageView(getContext());
        RelativeLayout.LayoutParams sLayoutParams = new RelativeLayout.LayoutParams(
                styles.toPixels(16), styles.toPixels(16));
        sLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        confirmButtonGP.setLayoutParams(sLayoutParams);
        // Picks gp.png when AppLauncher reports the market installed, and download.png otherwise.
        if (AppLauncher.isMarketInstalled(getContext()))
        {
            confirmButtonGP.setImageDrawable(DialogAssets.getDrawable("dialogview/gp.png"));
        }
        else
        {
            confirmButtonGP.setImageDrawable(DialogAssets.getDrawable("dialogview/download.png"));
        }
        // This id is the anchor for the confirm text's RIGHT_OF rule.
        confirmButtonGP.setId(DialogStyle.CONFIRM_ID);

        confirmButton = new TextView(getContext());
        RelativeLayout.LayoutParams confirmButtonLayoutParams = new RelativeLayout.LayoutParams(
                -1, -2);
        confirmButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF,
                DialogStyle.CONFIRM_ID);
        confirmButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        confirmButtonLayoutParams.setMargins(styles.toPixels(5), 0, 0, 0);
        confirmButton.setLayoutParams(confirmButtonLayoutParams);
        confirmButton.setTextSize(DialogStyle.TEXT_SIZE);
        confirmButton.setTextColor(DialogStyle.CONFIRM_COLOR);
        confirmButton.setGravity(Gravity.CENTER_VERTICAL);

        // setCompoundDrawables draws a drawable only if its bounds are already set. This one is
        // always gp.png, whatever the market check chose for the image.
        confirmButton.setCompoundDrawables(
                DialogAssets.getDrawable("dialogview/gp.png"), null,
                null, null);
        confirmButton.setText(ResourceUtil.getString(getContext(), "sdk_piracy_confirm"));
        confirmButton.setMinHeight(styles.toPixels(48));

        confirmContainer.addView(confirmButtonGP);

        confirmContainer.addView(confirmButton);

        buttonRow.addView(cancelButton);

        buttonRow.addView(confirmContainer);

        return buttonRow;
    }

}
