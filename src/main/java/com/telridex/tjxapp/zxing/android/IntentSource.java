package com.telridex.tjxapp.zxing.android;

/**
 * Where a scan request came from.
 */
public enum IntentSource {

  /**
   * Declaration order fixes ordinals, so inserting a constant shifts later ones.
   */
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE

}
