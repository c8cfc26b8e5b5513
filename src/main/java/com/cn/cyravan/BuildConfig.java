package com.cn.cyravan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
