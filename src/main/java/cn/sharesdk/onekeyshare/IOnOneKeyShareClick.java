/*
 * Callback contract for a single event fired when a grid item is clicked.
 */
package cn.sharesdk.onekeyshare;

public interface IOnOneKeyShareClick {
	void onGridViewItemClick();
}
