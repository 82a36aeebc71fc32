package com.lanrovia.gxclz;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
