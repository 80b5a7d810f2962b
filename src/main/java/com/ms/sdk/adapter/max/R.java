package com.ms.sdk.adapter.max;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
