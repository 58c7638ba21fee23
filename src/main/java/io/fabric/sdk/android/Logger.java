/*
 * Declares the logging calls: level-specific methods taking a tag and text, some also taking a
 * throwable, plus log with a numeric priority and isLoggable to check whether a tag logs at a
 * level.
 */
package io.fabric.sdk.android;

/**
 * The public Fabric logging interface.
 */
public interface Logger {
  public void verbose(String tag, String text);

  public void verbose(String tag, String text, Throwable throwable);

  public void debug(String tag, String text);

  public void info(String tag, String text);

  public void info(String tag, String text, Throwable throwable);

  public void warn(String tag, String text);

  public void warn(String tag, String text, Throwable throwable);

  public void error(String tag, String text);

  public void log(int priority, String tag, String msg);

  public boolean isLoggable(String tag, int level);

}
