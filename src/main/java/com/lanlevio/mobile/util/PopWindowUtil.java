/*
 * Shows bottom-anchored picker dialogs that let the user choose one value, or two values, from
 * string lists and write the choice into a ClearEditTextClick field. Both showPop and
 * showDoublePop dim the calling activity's window and size the dialog to the full screen width and
 * 40% of its height. They then inflate a layout holding one or two PickerView widgets and
 * preselect an item from the given position. The picker select listeners store the current text in
 * strText and strText2, the save button copies those into the field, and every close path sets the
 * activity window's alpha back to 1. All of this state lives in fields of the shared instance
 * returned by getInstance, so each call overwrites what the previous call stored.
 */
package com.lanlevio.mobile.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlevio.zskd.R;
import com.lanlevio.zskd.widget.ClearEditTextClick;
import com.lanlevio.zskd.widget.PickerView;
import com.lanlevio.zskd.widget.WelcomeDetailDailog;

import java.util.ArrayList;

/**
 * 弹框选择
 */
public class PopWindowUtil {

    public static PopWindowUtil popUtil = null;

    /**
     * Creates the single shared instance on the first call and returns the same object afterwards;
     * popUtil is public, so assigning it elsewhere changes what later calls return.
     */
    public static PopWindowUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopWindowUtil();
            return popUtil;
        } else {
            return popUtil;
        }
    }


    /**
     * Dialog, views and target field from the latest show call; the click and dismiss listeners
     * read these fields when they fire, not when they are created, so they act on whatever the
     * most recent call stored.
     */
    WelcomeDetailDailog dialog = null;
    View mViewPopup = null;
    Activity mActivity = null;
    ClearEditTextClick edt = null;
    /**
     * Current choice of the first picker, set both by the preselection step and by each select
     * callback, and read by the save button; strText2 plays the same role for the second picker.
     */
    String strText = null;
    ArrayList<String> arrayList = null;
    String strText2 = null;
    ArrayList<String> arrayList2 = null;

    /**
     * selectePosition counts from the end of the list: the picker is set to index size -
     * selectePosition - 1, and -1 means start at index 0.
     */
    public void showPop(Activity activity, ClearEditTextClick edtInput, ArrayList<String> listInput, int selectePosition) {
        mActivity = activity;
        edt = edtInput;
        arrayList = listInput;

        // Copies taken before the list is handed to the picker, so the preselection index and text
        // are resolved against the caller's original order whatever the picker does with
        // arrayList.
        ArrayList<String> noChangeList = new ArrayList<String>();
        for (int i = 0; i < listInput.size(); i++) {
            String s = listInput.get(i);
            noChangeList.add(new String(s));
        }
        // 创建Dialog并设置样式主题
        dialog = new WelcomeDetailDailog(activity, R.style.dialog);

        // Dims the activity behind the dialog to 60% opacity; the dismiss listener and both
        // buttons set it back to 1.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);

        dialog.show();
        int screenWidth = DensityUtil.getScreenWidthPx(mActivity);
        int screenHeight = DensityUtil.getScreenHeightPx(mActivity);

        double realWidth = screenWidth * 1.0;

        // Example: a 1080 by 1920 pixel screen gives a dialog of 1080 by 768 pixels, since 1920 *
        // 0.40 = 768 and the int casts below drop any fraction.
        double realHeight = screenHeight * 0.40;

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        p.width = (int) realWidth;
        p.height = (int) realHeight;

        dialogWindow.setAttributes(p);

        mViewPopup = LayoutInflater
                .from(mActivity.getApplicationContext()).inflate(
                        R.layout.popup_resume_selecte, null);
        dialog.setContentView(mViewPopup);

        // If the inflated layout lacks minute_pv, txtSave or txtCancel, findViewById returns null
        // and the calls made on that view throw NullPointerException.
        minute_view = (PickerView) mViewPopup.findViewById(R.id.minute_pv);

        minute_view.setData(arrayList);

        minute_view.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                strText = text;
            }
        });

        // Example: a list of 5 with selectePosition 1 selects index 5 - 1 - 1 = 3 and stores that
        // item as the initial text; a position of 5 or more, or below -1, gives an index outside
        // the list and get throws IndexOutOfBoundsException.
        if (selectePosition != -1) {
            minute_view.setSelected(noChangeList.size() - selectePosition - 1);

            strText = noChangeList.get(noChangeList.size() - selectePosition - 1);
        }

        // With -1 the first item is selected and stored, so an empty list makes get(0) throw
        // IndexOutOfBoundsException after the dialog is already showing.
        if (selectePosition == -1) {
            minute_view.setSelected(0);
            strText = noChangeList.get(0);
        }
        // Restores full opacity on any dismissal that fires this listener, including the dismiss()
        // calls made by the two buttons below.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        View viewSave = mViewPopup.findViewById(R.id.txtSave);

        View viewCancel = mViewPopup.findViewById(R.id.txtCancel);

        // Cancel closes the dialog without touching the input field; the alpha reset here repeats
        // what the dismiss listener does.
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);

            }
        });

        // Save writes the stored text into the field before closing, so the value is the
        // preselected item unless the user moved the picker.
        viewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                edt.setText(strText);
                dialog.dismiss();
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }


    PickerView minute_view;
    /**
     * Second picker, bound only by showDoublePop.
     */
    PickerView minute_view2;

    /**
     * Same flow as showPop with two independent pickers, each list and position handled separately
     * by the same end-counting rule; the result is written as the first text, the "年" character,
     * then the second text.
     */
    public void showDoublePop(Activity activity, ClearEditTextClick edtInput, ArrayList<String> listInput, ArrayList<String> listInput2, int selectePosition, int selectePosition2) {
        mActivity = activity;
        edt = edtInput;

        arrayList = listInput;
        arrayList2 = listInput2;
        ArrayList<String> noChangeList = new ArrayList<String>();
        ArrayList<String> noChangeList2 = new ArrayList<String>();
        for (int i = 0; i < listInput.size(); i++) {
            String s = listInput.get(i);
            noChangeList.add(new String(s));
        }
        for (int i = 0; i < listInput2.size(); i++) {
            String s = listInput2.get(i);
            noChangeList2.add(new String(s));
        }
        // 创建Dialog并设置样式主题
        dialog = new WelcomeDetailDailog(activity, R.style.dialog);

        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.6f;
        activity.getWindow().setAttributes(lp);

        dialog.show();
        int screenWidth = DensityUtil.getScreenWidthPx(mActivity);
        int screenHeight = DensityUtil.getScreenHeightPx(mActivity);

        double realWidth = screenWidth * 1.0;

        double realHeight = screenHeight * 0.40;

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);

        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        p.width = (int) realWidth;
        p.height = (int) realHeight;

        dialogWindow.setAttributes(p);

        mViewPopup = LayoutInflater
                .from(mActivity.getApplicationContext()).inflate(
                        R.layout.popup_resume_selecte_double, null);
        dialog.setContentView(mViewPopup);

        minute_view = (PickerView) mViewPopup.findViewById(R.id.minute_pv);
        minute_view2 = (PickerView) mViewPopup.findViewById(R.id.minute_pv2);
        minute_view.setData(arrayList);
        minute_view2.setData(arrayList2);
        minute_view.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                strText = text;
            }
        });
        minute_view2.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                strText2 = text;
            }
        });

        // Each position is resolved against its own list copy, so the two lists may differ in
        // length; e.g. sizes 10 and 12 with positions 0 and 0 select indices 9 and 11.
        if (selectePosition != -1) {
            minute_view.setSelected(noChangeList.size() - selectePosition - 1);

            strText = noChangeList.get(noChangeList.size() - selectePosition - 1);
        }

        if (selectePosition2 != -1) {
            minute_view2.setSelected(noChangeList2.size() - selectePosition2 - 1);
            strText2 = noChangeList2.get(noChangeList2.size() - selectePosition2 - 1);
        }

        // Either list being empty while its position is -1 makes get(0) throw before the dialog
        // gets its dismiss and button listeners.
        if (selectePosition == -1) {
            minute_view.setSelected(0);
            strText = noChangeList.get(0);
        }

        if (selectePosition2 == -1) {
            minute_view2.setSelected(0);
            strText2 = noChangeList2.get(0);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        View viewSave = mViewPopup.findViewById(R.id.txtSave);

        View viewCancel = mViewPopup.findViewById(R.id.txtCancel);

        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);

            }
        });

        viewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: texts "2015" and "06" produce "2015年06".
                edt.setText(strText + "年" + strText2);
                dialog.dismiss();
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }
}
