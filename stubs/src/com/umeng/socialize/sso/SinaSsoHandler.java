// Stand-in for Umeng social 4.x's SinaSsoHandler: no login, no sending.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
