/*
 * Shows a draggable banner over other apps, with up to two text lines and a footer that follows
 * the eavesdropping setting. One shared instance holds the inflated layout and window parameters.
 * show adds the view only in modes 1 and 9, and only when it is not already showing; it then posts
 * a RegionHideTask on the main looper to remove the view after a number of seconds. hide removes
 * the view at once and drops pending hide tasks. Dragging moves the window, and the position is
 * saved to settings and read back whenever an instance is built.
 */
package com.jallaren.antivirus.protection;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallaren.antivirus.R;
import com.jallaren.antivirus.util.LogUtil;
import com.jallaren.antivirus.util.NQSPFManager;
import com.jallaren.antivirus.util.NQSPFManager.EnumSettingTag;

public class RegionFloatWindow implements View.OnTouchListener {
	LinearLayout layout = null;
	TextView firstLine = null;
	TextView secondLine = null;
	private TextView footerLine;

	private Context context;
	/** Runs the timed hide on the UI thread, which owns the window's views. */
	private Handler hideHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created by the first getInstance call; the contexts passed to later calls are ignored.
	 */
	private static RegionFloatWindow instance = null;

	/**
	 * show only acts in modes 1 and 9. RegionHideTask turns 9 into 2 when it times out, so a mode
	 * 9 banner appears once until the mode is set again.
	 */
	int mode;

	WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private float downX = 0;
	private float downY = 0;

	/**
	 * Read and written under this object's monitor in show, hide and onTouch; RegionHideTask also
	 * clears it.
	 */
	boolean showing = false;

	private RegionFloatWindow(Context cxt) {
		super();
		this.context = cxt;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();

		// load layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.region_file_window_layout, null);
		firstLine = (TextView) layout.findViewById(R.id.text1);
		secondLine = (TextView) layout.findViewById(R.id.text2);
		footerLine = (TextView) layout.findViewById(R.id.text3);

		layout.setOnTouchListener(this);

		// An overlay that takes no focus. Touches outside it pass to the window below. From
		// Android 8 the only overlay type an app may add is TYPE_APPLICATION_OVERLAY.
		layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.TOP;
		// The saved offsets default to 0, which with top gravity places the banner at the top
		// edge.
		layoutParams.x = NQSPFManager.getInstance(context.getApplicationContext()).settingTagPrefs
				.getInt(EnumSettingTag.region_float_window_x, 0);
		layoutParams.y = NQSPFManager
				.getInstance(cxt.getApplicationContext()).settingTagPrefs
				.getInt(EnumSettingTag.region_float_window_y, 0);
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public static final RegionFloatWindow getInstance(Context ctx) {
		if (null == instance) {
			instance = new RegionFloatWindow(ctx);
		}
		return instance;
	}

	/**
	 * The timeout is in seconds, so 5 posts the hide after 5000 ms. Zero or a negative value posts
	 * nothing, and the banner stays until hide is called.
	 */
	private void scheduleHide(int timeout) {
		if (timeout > 0) {
			hideHandler.postDelayed(new RegionHideTask(this), timeout * 1000);
		}
	}

	public void hide() {
		synchronized (this) {
			if (showing) {
				try {
					LogUtil.logDebug("ProtectionPhoneStateReceiver", "remove region view");
					// A failed removal is caught, and the finally block still resets showing so a
					// later show can add the view again.
					windowManager.removeView(layout);
				} catch (Exception e) {
					e.fillInStackTrace();
				} finally {
					showing = false;
				}
				firstLine.setText("");
				secondLine.setText("");
			}
		}
		// Drops any pending RegionHideTask, so an old timeout cannot remove a banner shown later.
		hideHandler.removeCallbacksAndMessages(null);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void show(String str1, String str2, int timeout) {
		synchronized (this) {
			if ((mode == 1 || mode == 9)
					&& !showing) {
				if (!TextUtils.isEmpty(str1)) {
					firstLine.setText(str1);
					firstLine.setVisibility(View.VISIBLE);
				} else {
					// The second line is only hidden when empty, not cleared; hide and
					// RegionHideTask clear both lines anyway.
					firstLine.setText("");
					firstLine.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(str2)) {
					secondLine.setVisibility(View.VISIBLE);
					secondLine.setText(str2);
				} else {
					secondLine.setVisibility(View.GONE);
				}
				footerLine.setVisibility(View.VISIBLE);
				if (NQSPFManager.getInstance(context.getApplicationContext()).settingTagPrefs
						.getBoolean(EnumSettingTag.prevent_eavesdropping_protection, true)) {
					footerLine.setText(R.string.prevent_eavesdropping_is_on);
				} else {
					footerLine.setVisibility(View.GONE);
				}

				showing = true;
				windowManager.addView(layout, layoutParams);
				scheduleHide(timeout);
			}
		}
	}

	public int getMode() {
		return mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// These offsets are taken within the view, so moves keep the grabbed point at the same
			// place relative to the window.
			downX = event.getX();
			downY = event.getY();

			Rect rect = new Rect();
			v.getWindowVisibleDisplayFrame(rect);
			// rect.top is where the visible display frame starts, so it is added to downY and the
			// new y, worked out from the raw screen y, is measured from below that edge.
			if (rect.top > 0) {
				downY += rect.top;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			synchronized (this) {
				if (showing) {
					// Example: raw x 300 with downX 40 gives a window x of 260.
					layoutParams.x = (int) (x - downX);
					layoutParams.y = (int) (y - downY);
					try {
						windowManager.updateViewLayout(layout, layoutParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The position is saved on every release, including taps with no move and releases
			// while not showing.
			NQSPFManager.getInstance(context.getApplicationContext()).settingTagPrefs
					.putInt(EnumSettingTag.region_float_window_x, (int) (x - downX));
			NQSPFManager.getInstance(context.getApplicationContext()).settingTagPrefs
					.putInt(EnumSettingTag.region_float_window_y, (int) (y - downY));
			break;
		}
		// Every touch is consumed, so nothing reaches views below the banner.
		return true;
	}
}
