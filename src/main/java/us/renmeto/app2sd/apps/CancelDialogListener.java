/*
 * Handles the negative button of the uninstall confirmation dialog shown by AppListFragment5. It
 * only dismisses the dialog, so every app and its selection stay as they were.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {


    final AppListFragment5 fragment;


    CancelDialogListener(AppListFragment5 fragment) {
    this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    
    }
    
    }
