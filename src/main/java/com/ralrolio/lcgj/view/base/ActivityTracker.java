package com.ralrolio.lcgj.view.base;

import android.app.Activity;

import com.ralrolio.lcgj.view.HomeFragmentActivity;

/**
 * Eagerly created singleton holding plain references to the current activity and the home
 * activity.
 */
public class ActivityTracker {

    private static ActivityTracker instance = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return instance;
    }

    private ActivityTracker() {
    }

    /*
     * Hold a reference to the current Activity
     */
    private Activity currentActivity;

    /*
     * Hold a reference to the HomeActivity
     */
    private HomeFragmentActivity homeActivity;

    /**
     * Null until setHomeActivity has been called.
     */
    public HomeFragmentActivity getHomeActivity() {
        return homeActivity;
    }

    /*
     * Does nothing.
     */
    public void onCreated(Activity activity) {
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Clears the reference whatever activity is passed in.
     */
    public void clearCurrentActivity(Activity activity) {
        currentActivity = null;
    }

    /*
     * Does nothing.
     */
    public void onDestroyed(Activity activity) {
    }

    public void setHomeActivity(HomeFragmentActivity activity) {
        homeActivity = activity;
    }

    /** Called by a screen when it comes to the front: it becomes the current activity. */
    public static void onActivityResume(Activity activity) {
        instance.setCurrentActivity(activity);
    }

    /** Called by a screen when it is no longer visible: the current activity is cleared. */
    public static void onActivityStop(Activity activity) {
        instance.clearCurrentActivity(activity);
    }
}
