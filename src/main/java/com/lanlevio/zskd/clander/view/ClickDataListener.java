/*
 * Callback that receives a chosen date as separate year, month and day strings.
 */
package com.lanlevio.zskd.clander.view;

public interface ClickDataListener {
    public void clickData(String strYear,String strMonth,String strDay);
}
