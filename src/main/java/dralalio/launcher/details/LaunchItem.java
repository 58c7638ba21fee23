package dralalio.launcher.details;

import android.graphics.drawable.Drawable;

/**
 * An item whose details can be revealed in {@link DetailsActivity}.
 */
public interface LaunchItem {
  /**
   * Shown alongside the label when details are revealed.
   */
  Drawable getIcon();

  Drawable getBadge();

  String getLabel();

  boolean isPinned();
}
