// Stand-in for v2rayNG's AngApplication (com.v2ray.ang.AngApplication), the engine's Application
// base class; the app's own Application extends it.
package com.v2ray.ang;

import android.app.Application;

public class AngApplication extends Application {
}
