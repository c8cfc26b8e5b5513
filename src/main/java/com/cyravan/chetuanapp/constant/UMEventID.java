package com.cyravan.chetuanapp.constant;

/**
 * 友盟统计事件定义表
 **/
public class UMEventID {

    /// 直销车 按钮点击
    public static final String EVENT_ZHIXIAOCHE_CLICK = "um_event_000000";

    /// 马上抢 按钮点击
    public static final String EVENT_MASHANGQIANG_CLICK = "um_event_000001";

    /// 提交订单 按钮点击
    public static final String EVENT_TIJIAODINGDAN_CLICK = "um_event_000002";

    /// 立即支付 按钮点击
    public static final String EVENT_LIJIZHIFU_CLICK = "um_event_000003";

}
