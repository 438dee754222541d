package com.jalrovex.sandeep.shishuniketan43;

import android.app.Application;

/**
 * The application object. It hands the screens the base address of the school's web service,
 * read from the webservice_url setting.
 */
public class AppController extends Application {
    public String get_WebserviceUrl() {
        return getString(R.string.webservice_url);
    }
}
