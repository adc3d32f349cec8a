/*
 * Keeps one process-wide map of open activities, keyed by each activity's toString and held
 * through soft references, so the map alone does not keep a screen in memory. BaseActivity adds
 * each screen in onCreate and removes it in onDestroy or exit; the finish methods walk the map to
 * close screens, and exitApp ends the process.
 */
package com.ralrolio.lcgj.view.base;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 堆栈类Activity管理类
 */
public class ActivityStack {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ActivityStack instance;
    /**
     * For BaseActivity subclasses the key is the simple class name, so two instances of one class
     * share a key and the later push replaces the earlier entry.
     */
    private final HashMap<String, SoftReference<Activity>> activityRefs;

    private ActivityStack() {
        this.activityRefs = new HashMap<String, SoftReference<Activity>>();
    }

    public static ActivityStack getInstance() {
        if (ActivityStack.instance == null) {
            ActivityStack.instance = new ActivityStack();
        }
        return ActivityStack.instance;
    }


    /**
     * Every path, including the catch, ends by storing a fresh soft reference under the activity's
     * key, so a push is recorded even when the replace branch throws.
     */
    public final void push(Activity activity) {

        try {
            if (!contains(activity.toString())) {
                activityRefs.put(activity.toString(), new SoftReference<Activity>(activity));
            } else {
                SoftReference<Activity> activityReference = activityRefs.get(activity);
                if (activityReference != null) {
                    Activity oldActivity = activityReference.get();
                    oldActivity.finish();
                    remove(activity);
                }
                activityRefs.put(activity.toString(), new SoftReference<Activity>(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
            activityRefs.put(activity.toString(), new SoftReference<Activity>(activity));
        }

    }

    /**
     * True whenever a reference is stored under the name, even if its activity has since been
     * reclaimed and get() would return null.
     */
    public final boolean contains(String activityName) {
        return activityRefs.get(activityName) != null;
    }

    public final void remove(Activity activity) {
        activityRefs.remove(activity.toString());
    }

    /**
     * Finishes every still-reachable activity other than exActivity (null excludes none), skipping
     * cleared references, then empties the whole map, so exActivity is no longer tracked
     * afterwards either.
     */
    public final void finishAllExcept(Activity exActivity) {

        try {
            Iterator<Map.Entry<String, SoftReference<Activity>>> iterator = activityRefs.entrySet().iterator();
            while (iterator.hasNext()) {
                SoftReference<Activity> activityReference = iterator.next().getValue();
                Activity activity = activityReference.get();
                if (exActivity == null || activity == null || !exActivity.equals(activity)) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
            activityRefs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finishes only exact class matches, not subclasses, and removes no entries; each goes when
     * that activity's onDestroy calls remove. A null class finishes nothing.
     */
    public final void finishActivitiesOfClass(Class<?> activityClass) {
        Iterator<Map.Entry<String, SoftReference<Activity>>> iterator = activityRefs.entrySet().iterator();
        while (iterator.hasNext()) {
            SoftReference<Activity> activityReference = iterator.next().getValue();
            Activity activity = activityReference.get();
            if (activityClass == null || activity == null || !activityClass.equals(activity.getClass())) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * Ends the process at once with status 0; allExit finishes the tracked activities before
     * calling this.
     */
    public final void exitApp() {
        System.exit(0);
    }
}
