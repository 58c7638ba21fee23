/*
 * Immutable holder for an app's version code, version name and build id, all kept as strings and
 * returned unchanged by their getters.
 */
package io.fabric.sdk.android;

public class AppVersionInfo {
  private final String versionCode;
  private final String versionName;
  private final String buildId;

  public AppVersionInfo(String versionCode, String versionName, String buildId) {
    this.versionCode = versionCode;
    this.versionName = versionName;
    this.buildId = buildId;
  }

  public String getVersionName() {
    return versionName;
  }

  public String getBuildId() {
    return buildId;
  }

  public String getVersionCode() {
    return versionCode;
  }

}
