/*
 * Installs the Batch SDK configuration, built from an API key string, when the application process
 * starts.
 */
package us.lanlelin;

import android.app.Application;

import com.batch.android.Batch;
import com.batch.android.Config;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
    }
}
