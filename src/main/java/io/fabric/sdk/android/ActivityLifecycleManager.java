/*
 * Forwards Android activity lifecycle events from the application to listener objects. The
 * constructor keeps the application context and creates a registrar only on Ice Cream Sandwich or
 * later; on older platforms register returns false and unregister does nothing. Each register call
 * wraps one listener in a platform callback, attaches it to the application and records it, so
 * that unregister can detach every callback added through this manager.
 */
package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleManager {

  private final Application application;

  public ActivityLifecycleManager(Context context) {
    // The context's application context must be an Application, or this cast throws
    // ClassCastException.
    this.application = (Application) context.getApplicationContext();
    // Activity lifecycle callbacks exist only from this API level, so below it the registrar stays
    // null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      registrar = new ActivityLifecycleRegistrar(application);
    }
  }

  /**
   * Subclasses must implement the started, resumed and created events; the other four default to
   * doing nothing.
   */
  public static abstract class ActivityLifecycleListener {
    public abstract void onActivityStarted(Activity activity);
    public abstract void onActivityResumed(Activity activity);
    public void onActivityDestroyed(Activity activity) {}
    public abstract void onActivityCreated(Activity activity, Bundle savedInstanceState);
    public void onActivityPaused(Activity activity) {}
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    public void onActivityStopped(Activity activity) {}
  }

  private ActivityLifecycleRegistrar registrar;
  /**
   * Returns true only when a registrar exists and its application is non-null, so it is false on
   * platforms below Ice Cream Sandwich.
   */
  public boolean register(ActivityLifecycleListener listener) {
    boolean didRegister = false;
    if (registrar != null) {
      didRegister = registrar.register(listener);
    }
    return didRegister;
  }

  /**
   * Detaches only callbacks recorded by this manager; callbacks registered on the application
   * elsewhere are untouched.
   */
  public void unregister() {
    if (registrar != null) {
      registrar.unregisterAll();
    }
  }

  private static class ActivityLifecycleRegistrar {
    private final Application application;
    /**
     * Each wrapper is a new anonymous instance, so registering the same listener twice adds two
     * entries and two callbacks.
     */
    private final Set<ActivityLifecycleCallbacks> callbacks =
        new HashSet<ActivityLifecycleCallbacks>();

    ActivityLifecycleRegistrar(Application application) {
      this.application = application;
    }

    /**
     * The outer class creates this registrar only at the required API level, which is what lets
     * these methods call the newer Application methods.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void unregisterAll() {
      for (ActivityLifecycleCallbacks callback : callbacks) {
        application.unregisterActivityLifecycleCallbacks(callback);
      }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean register(final ActivityLifecycleListener listener) {
      boolean didRegister = false;
      if (application != null) {
        // Passes each of the seven lifecycle events to the listener with its arguments unchanged.
        final ActivityLifecycleCallbacks callback = new ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            listener.onActivityCreated(activity, savedInstanceState);
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
            listener.onActivityDestroyed(activity);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            listener.onActivityPaused(activity);
          }

          @Override
          public void onActivityResumed(Activity activity) {
            listener.onActivityResumed(activity);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle outstate) {
            listener.onActivitySaveInstanceState(activity, outstate);
          }

          @Override
          public void onActivityStarted(Activity activity) {
            listener.onActivityStarted(activity);
          }

          @Override
          public void onActivityStopped(Activity activity) {
            listener.onActivityStopped(activity);
          }
        };
        application.registerActivityLifecycleCallbacks(callback);
        // Recording the wrapper is what lets unregisterAll find it later, because the listener
        // itself is never registered with the application.
        this.callbacks.add(callback);
        didRegister = true;
      }
      return didRegister;
    }
  }
}
