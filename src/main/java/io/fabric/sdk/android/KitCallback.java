package io.fabric.sdk.android;

/** Told on the main thread how a kit's initialization ended. */
public interface KitCallback<Result> {
  void success(Result result);

  void failure(Exception exception);
}
