/*
 * Receives the item whose selected flag a row tap just flipped.
 */
package com.jallaren.antivirus.protection;

public interface ToggleCallback {
	public void onItemToggled(Object o);
}
