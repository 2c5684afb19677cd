/*
 * Application subclass that publishes itself through a static field when it is created and then
 * initialises the database. Its single-thread executor is shared across the process, so submitted
 * tasks run one at a time, in order.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class ToolroomApplication extends Application {

    public static ToolroomApplication instance;
    public static final ExecutorService sharedExecutor = Executors.newSingleThreadExecutor();

    public static ToolroomApplication getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Until this runs, instance is null, so getContext called earlier returns null.
        instance = this;
        Database.initialize(this);

    }
}
