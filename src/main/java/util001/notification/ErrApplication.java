package util001.notification;

import android.app.Application;

/**
 * The application base class that MyApplication extends.
 */
public class ErrApplication extends Application
{
}
