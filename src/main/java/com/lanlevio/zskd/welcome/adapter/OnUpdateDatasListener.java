/*
 * Callback that receives a row height and an item count; MyOnUpdateDatasListener implements it to
 * size a list or show a no-result view.
 */
package com.lanlevio.zskd.welcome.adapter;

public interface OnUpdateDatasListener
{
	public void onUpdate(int itemHeight, int count);
}
