package com.rl01.lib.base;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
