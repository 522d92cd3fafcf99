// Stand-in for the MYX channel SDK's application base (the SDK is served by no registry).
package com.myx.sdk;

import android.app.Application;

public class MYXApplication extends Application {
}
