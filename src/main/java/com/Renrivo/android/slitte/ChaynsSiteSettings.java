/*
 * Holds no extensions, so registerAllExtensions leaves the registry unchanged.
 */
package com.Renrivo.android.slitte;

public final class ChaynsSiteSettings {
  private ChaynsSiteSettings() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
