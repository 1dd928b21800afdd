package com.mirivia.museesculture;

/**
 * Build settings of this flavor, written by hand as the Maven build has no Android build step.
 */
public final class BuildConfig {
  public static final String FLAVOR = "museesculture";
  /** Text that "share app" sends: the link that opens this flavor's platform. */
  public static final String QRCODE = "museesculture://apps";

  private BuildConfig() {}
}
