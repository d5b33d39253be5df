/*
 * Holds no state; registerAllExtensions adds nothing to the given registry.
 */
package com.Renrivo.android.slitte;

public final class ProtoGeneral {
  private ProtoGeneral() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

}
