package com.jallaren.antivirus.protection;

/**
 * UI-thread task that removes the window once the show timeout ends.
 */
class RegionHideTask implements Runnable {
	final RegionFloatWindow window;

	RegionHideTask(RegionFloatWindow rfw) {
		this.window = rfw;
	}

	@Override
	public void run() {
		if (window.showing) {
			try {
				// Mode 9 drops to 2, so show() refuses until setMode is called again.
				if (window.mode == 9) {
					window.mode = 2;
				}

				window.windowManager.removeView(window.layout);
			} catch (Exception e) {
			}
			window.firstLine.setText("");
			window.secondLine.setText("");
			window.showing = false;
		}
	}
}
