/*
 * Routes update-dialog clicks to the owning PreLoginActivity: the positive button forces the
 * update, the negative button resumes the login check, and other buttons do nothing.
 */
package com.lanlevio.zskd.activity;

import android.content.DialogInterface;

class UpdateDialogListener implements DialogInterface.OnClickListener{
    final PreLoginActivity owner;

    UpdateDialogListener(PreLoginActivity self){
        owner = self;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        switch (id)
        {
            case DialogInterface.BUTTON_POSITIVE:
                owner.toUpdateApp();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                owner.cancelUpdate();
                break;

            default:
                break;
        }
    }
}
