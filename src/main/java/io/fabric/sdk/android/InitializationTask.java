package io.fabric.sdk.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CancellationException;

import io.fabric.sdk.android.services.concurrency.Dependency;

/**
 * Runs a kit's {@link Kit#doInBackground()} on its own thread and hands the result back on the
 * main thread to {@link Kit#onPostExecute}, or to {@link Kit#onCancelled} when the kit should not
 * initialize, and then to the kit's callback.
 */
class InitializationTask<Result> {
  private final Kit<Result> kit;
  private final Collection<Dependency> dependencies = new ArrayList<Dependency>();

  InitializationTask(Kit<Result> kit) {
    this.kit = kit;
  }

  /** Starts the kit with the app's API key; the task takes no further parameters. */
  void execute(String apiKey, Void... params) {
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        final boolean cancelled = !kit.shouldInitialize();
        final Result result = cancelled ? null : kit.doInBackground();
        main.post(new Runnable() {
          @Override
          public void run() {
            if (cancelled) {
              kit.onCancelled(result);
              kit.callback.failure(new CancellationException(kit.getIdentifier() + " initialization was cancelled"));
            } else {
              kit.onPostExecute(result);
              kit.callback.success(result);
            }
          }
        });
      }
    }, "Kit " + kit.getIdentifier()).start();
  }

  /** The tasks this one depends on. */
  Collection<Dependency> getDependencies() {
    return dependencies;
  }
}
