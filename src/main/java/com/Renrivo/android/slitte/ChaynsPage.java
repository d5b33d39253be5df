/*
 * Holds no extensions, so registerAllExtensions leaves the registry unchanged.
 */
package com.Renrivo.android.slitte;

public final class ChaynsPage {
  private ChaynsPage() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
