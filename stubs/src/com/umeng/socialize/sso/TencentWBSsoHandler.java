// Stand-in for Umeng social 4.x's TencentWBSsoHandler: no login, no sending.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
