/*
 * Handles the positive button of the uninstall confirmation dialog. It walks the fragment's
 * adapter and starts one system uninstall request (ACTION_DELETE with a package URI) for each
 * selected app, in list order.
 */
package us.renmeto.app2sd.apps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ConfirmUninstallListener implements
DialogInterface.OnClickListener {
final AppListFragment5 fragment;

ConfirmUninstallListener(AppListFragment5 fragment) {
this.fragment = fragment;
}

/* (non-Javadoc)
* @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
*/
@Override
public final void onClick(DialogInterface dialog, int which) {
 // The count is read once before the loop. With two apps selected, two uninstall prompts are
 // started one after another.
 int j = fragment.adapter.getCount();

for (int i = 0; i < j; i++) {
  if(fragment.adapter.getItemAt(i).isSelected()){
     Intent uninstallIntent=new Intent(Intent.ACTION_DELETE);
     uninstallIntent.setData(Uri.parse("package:" + fragment.adapter.getItemAt(i).getPackageName()));
     fragment.startActivity(uninstallIntent);

}
}
}




}
