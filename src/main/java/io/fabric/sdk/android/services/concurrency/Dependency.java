package io.fabric.sdk.android.services.concurrency;

/** A piece of work that another task waits for. */
public interface Dependency {
}
