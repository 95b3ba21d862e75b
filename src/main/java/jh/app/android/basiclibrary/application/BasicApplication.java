package jh.app.android.basiclibrary.application;

import android.app.Application;

/**
 * Base application of the library. The app's own Application extends it.
 */
public class BasicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
