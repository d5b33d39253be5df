/*
 * Read-only accessors shared by the response message and its builder: a repeated settings list and
 * an optional error.
 */
package com.Renrivo.android.slitte;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface GetMultipleSettingsResponseOrBuilder extends
    MessageLiteOrBuilder {

  List<SiteSettingsWithMeta>
      getDataList();
  SiteSettingsWithMeta getData(int index);
  int getDataCount();

  /**
   * getError never returns null, so check this to tell an unset error from a default one.
   */
  boolean hasError();
  RpcError getError();
}
