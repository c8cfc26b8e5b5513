// Stand-in for Umeng social 4.x's YiXinShareContent: share content for YIXIN.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class YiXinShareContent extends BaseShareContent {

    public YiXinShareContent(String content) {
        super(SHARE_MEDIA.YIXIN);
        setShareContent(content);
    }
}
