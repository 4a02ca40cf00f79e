// Stands in for the maker's separate base-activity library (com.prisario.base): the Application
// class the app's own Application extends.
package com.prisario.base.activity;

import android.app.Application;

/**
 * Base of the app's Application. The app's subclass does its own start-up in onCreate and
 * onConfigurationChanged (calling super); this base adds nothing the app relies on, so it only
 * keeps the framework's behaviour.
 */
public class BApplication extends Application {
}
