package com.Renrivo.android.slitte;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view implemented by both Imprint and Imprint.Builder, so code can read the two page
 * ids and their params from either without knowing which one it holds.
 */
public interface ImprintOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <pre>
   * Id of the imprint page of the site. 0 if no imprint is available.
   * </pre>
   *
   * <code>int32 imprint_page_id = 1;</code>
   */
  int getImprintPageId();

  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  String getImprintParam();
  /**
   * <pre>
   * Additional params of the imprint page.
   * </pre>
   *
   * <code>string imprint_param = 2;</code>
   */
  ByteString
      getImprintParamBytes();

  /**
   * <pre>
   * Id of the privacy page of the company. 0 for no privacy info.
   * </pre>
   *
   * <code>int32 privacy_page_id = 3;</code>
   */
  int getPrivacyPageId();

  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  String getPrivacyParam();
  /**
   * <pre>
   * Additional params of the privacy page.
   * </pre>
   *
   * <code>string privacy_param = 4;</code>
   */
  ByteString
      getPrivacyParamBytes();
}
