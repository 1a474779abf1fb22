// Stand-in for base.app.BaseApplication (an outside base class of the app's Application): a plain Application.
package base.app;

import android.app.Application;

public class BaseApplication extends Application {
}
