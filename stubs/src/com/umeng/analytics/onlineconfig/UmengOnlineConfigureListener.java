// Stand-in for Umeng analytics' online-parameter listener type (the stand-in never calls it).
package com.umeng.analytics.onlineconfig;

public interface UmengOnlineConfigureListener {
}
