package us.lanlelin;

import android.app.Application;

import com.batch.android.a_2;
import com.batch.android.b_2;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Initializes the Batch SDK once per process, before any component runs.
        a_2.a(new b_2("YOUR_BATCH_API_KEY"));
    }
}
