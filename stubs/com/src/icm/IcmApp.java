// Replacement for the ICM SDK's IcmApp (the SDK is not served here): the Application class that apps
// using the SDK extend.
package com.src.icm;

import android.app.Application;

public class IcmApp extends Application {
}
