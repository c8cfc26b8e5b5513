// Stand-in for Umeng social 4.x's UMSsoHandler: base of the platform handlers; registers nothing.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
