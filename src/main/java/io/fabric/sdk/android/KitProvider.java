package io.fabric.sdk.android;

import java.util.Collection;

/**
 * A source from which kits can be discovered.
 */
public interface KitProvider {
  /**
   * @return The collection of kits.
   */
  Collection<? extends Kit> getKits();
}
