// Stand-in for Umeng social 4.x's UMSocialService: openShare opens no board and sends nothing;
// it records what it was asked to share, which a test reads with the static getLastShared* methods.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

    private static String lastContent;
    private static List<SHARE_MEDIA> lastPlatforms;
    private static Map<SHARE_MEDIA, BaseShareContent> lastMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private final Map<SHARE_MEDIA, BaseShareContent> media = new HashMap<SHARE_MEDIA, BaseShareContent>();

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(BaseShareContent content) {
        media.put(content.getTargetPlatform(), content);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        lastContent = shareContent;
        lastPlatforms = Arrays.asList(config.getPlatforms());
        lastMedia = new HashMap<SHARE_MEDIA, BaseShareContent>(media);
    }

    /** For tests: the text set with setShareContent before the last openShare (null if none). */
    public static String getLastSharedContent() {
        return lastContent;
    }

    /** For tests: the platforms offered by the last openShare (null if none). */
    public static List<SHARE_MEDIA> getLastSharedPlatforms() {
        return lastPlatforms;
    }

    /** For tests: the title/content/url/image set for one platform before the last openShare. */
    public static BaseShareContent getLastShared(SHARE_MEDIA platform) {
        return lastMedia.get(platform);
    }

    /** For tests: forget the last share. */
    public static void clearLastShared() {
        lastContent = null;
        lastPlatforms = null;
        lastMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();
    }
}
