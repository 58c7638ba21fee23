package io.fabric.sdk.android;

/** The app's settings that kits start with. */
public class AppInfo {
  private final String apiKey;

  public AppInfo(String apiKey) {
    this.apiKey = apiKey;
  }

  public String getApiKey() {
    return apiKey;
  }
}
