package gov.fenvara.epss;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    // Singleton for retrieving global context
    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set once the process starts and before any activity is created. It stays null until
        // then.
        appContext = getApplicationContext();
    }
}
