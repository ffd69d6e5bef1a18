package us.renmeto.theme;

import android.content.Context;
import android.widget.Toast;

import us.renmeto.activities.BaseActivity;

public final class ToastHelper {

	public static void showToast(Context context, int resID, int duration) {
		Toast toast = Toast.makeText(context, resID, duration);
		// getView is null where the platform gives text toasts no view; they show uncoloured.
		if (toast.getView() != null)
			toast.getView().setBackgroundColor(BaseActivity.accentColor);
		toast.show();
	}
}
