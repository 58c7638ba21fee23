package io.fabric.sdk.android;

import android.content.Context;

import java.io.File;
import java.util.Collection;

import unnamed.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Dependency;

/**
 * Provides basic functionality for all kits and handles initialization.
 */
public abstract class Kit<Result> implements Comparable<Kit> {
  Context context;
  InitializationTask<Result> initializationTask = new InitializationTask<Result>(this);
  KitCallback<Result> callback;
  AppInfo appInfo;
  IdManager idManager;

  /**
   * Runs the kit's initialization task with the API key from appInfo, so initialize() must have
   * been called first or appInfo is null here.
   */
  final void startInitialization() {
    initializationTask.execute(appInfo.getApiKey(), new Void[]{null});
  }

  /**
   * Override to return the version of this kit.
   */
  public abstract String getVersion();

  /**
   * Override to return the identifier of this kit; it is also used to build
   * the kit's data path.
   */
  public abstract String getIdentifier();

  /**
   * Override to return whether or not this kit should initialize.  Returns true
   * by default.
   */
  protected boolean shouldInitialize() {
    return true;
  }

  /**
   * Does the kit's work on the initialization task's background thread; the value returned goes to
   * onPostExecute or onCancelled.
   */
  protected abstract Result doInBackground();

  protected void onPostExecute(Result result) {
  }

  protected void onCancelled(Result result) {
  }

  /**
   * This kit's {@link DependsOn} annotation, or null if it has none.
   */
  final DependsOn annotation = this.getClass().getAnnotation(DependsOn.class);

  /**
   * See if this kit has the annotation for overriding dependency ordering.
   */
  boolean hasAnnotation() {
    return annotation != null;
  }

  /**
   * Sets the app info, callback and id manager, and wraps the context in the
   * kit's own storage.
   */
  void initialize(Context context, AppInfo
      appInfo, KitCallback<Result> callback, IdManager idManager) {
    this.appInfo = appInfo;
    // Wraps the context in KitStorage, so getContext() returns the kit's storage rather than the
    // context passed in.
    this.context = new KitStorage(context, getIdentifier(), getDataPath());
    this.callback = callback;
    this.idManager = idManager;
  }

  /**
   * Returns a path to store a kit's state: ".Fabric" followed by the kit's identifier.
   *
   * Subclasses can override this method.
   */
  public String getDataPath() {
    // With identifier "beta" on a platform whose separator is "/", this gives ".Fabric/beta".
    return ".Fabric" + File.separator + getIdentifier();
  }

  /**
   * @param other the other kit
   * @return whether this kit depends on another kit.
   */
  boolean dependsOn(Kit other) {
    // A kit depends on another only if it names that kit's class, or a supertype of it, in its
    // DependsOn annotation.
    if (hasAnnotation()) {
      for (Class c : annotation.value()) {
        if (c.isAssignableFrom(other.getClass())) {
          return true;
        }
      }
    }
    return false;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  protected IdManager getIdManager() {
    return idManager;
  }

  protected Collection<Dependency> getDependencies() {
    return initializationTask.getDependencies();
  }

  public Context getContext() {
    return this.context;
  }

  /**
   * Takes account of the {@link DependsOn} Annotation
   */
  @Override
  public int compareTo(Kit kit) {
    // Sorts dependents after what they depend on; with no dependency either way, a kit with the
    // annotation sorts after one without, otherwise they tie.
    if (dependsOn(kit)) {
      return 1;
    } else if (kit.dependsOn(this)) {
      return -1;
    } else {
      if (hasAnnotation() && !kit.hasAnnotation()) {
        return 1;
      } else if (!hasAnnotation() && kit.hasAnnotation()) {
        return -1;
      }
      return 0;
    }
  }
}
