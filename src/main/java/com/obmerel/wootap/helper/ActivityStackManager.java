/*
 * Tracks the application's activities through the lifecycle callbacks registered in init. Each
 * created activity is appended, the top is the one last created or resumed, and a destroyed one is
 * removed. Callers use it to reach the top screen, find a live screen of one class, or finish them
 * all.
 */
package com.obmerel.wootap.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application's live activities, oldest first, fed by the activity lifecycle.
 */
public final class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so getInstance works before init, but it sees an empty list until init
     * registers the callbacks.
     */
    private static final ActivityStackManager sInstance = new ActivityStackManager();

    private final List<Activity> mActivities = new ArrayList<>();
    /** The activity last created or resumed. */
    private Activity mTopActivity;

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    /**
     * Starts tracking the activities of this application.
     */
    public void init(Application application) {
        mActivities.clear();
        mTopActivity = null;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Nullable
    public Activity getTopActivity() {
        return mTopActivity;
    }

    /**
     * The live activity of this class, or null when there is none.
     */
    @Nullable
    public <A extends Activity> A getSingleActivity(Class<A> clazz) {
        // Matches the exact class only, so a subclass is not returned. With several live matches,
        // the oldest wins.
        for (Activity activity : mActivities) {
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return clazz.cast(activity);
            }
        }
        return null;
    }

    public void finishAllActivities() {
        // Loops over a copy, since the list may change while screens finish.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        mActivities.add(activity);
        mTopActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        mTopActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        mActivities.remove(activity);
        if (mTopActivity == activity) {
            // When the top goes away, the newest remaining activity takes over. With A and B
            // created and B destroyed, the top becomes A even before A resumes.
            mTopActivity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        }
    }
}
