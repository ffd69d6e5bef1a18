package us.renmeto.theme;

import android.content.Context;
import android.widget.Toast;

import us.renmeto.activities.BaseActivity;

public final class ToastHelper {

	public static void showToast(Context context, int resID, int duration) {
		Toast toast = Toast.makeText(context, resID, duration);
		// getView may be null on newer platform versions, which makes this line throw.
		toast.getView().setBackgroundColor(BaseActivity.accentColor);
		toast.show();
	}
}
