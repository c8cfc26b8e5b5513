// Stand-in for Umeng social 4.x's SmsHandler: no login, no sending.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
