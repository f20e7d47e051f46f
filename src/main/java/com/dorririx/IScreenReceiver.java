/*
 * Callback run after a screen power or unlock broadcast has been recorded.
 */
package com.dorririx;

public interface IScreenReceiver {
	public abstract void onScreenStateChanged();
}
