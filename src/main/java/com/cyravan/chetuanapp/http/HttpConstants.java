/*
 * Collects the string constants that the HTTP code shares: a base address, the response keys for
 * status and message, the status values, and the operation names. MyHttp checks a response's code
 * field against SUCCESS and keeps its msg field for error toasts. Each operation constant holds
 * text identical to its own identifier, and the trailing notes give its purpose.
 */
package com.cyravan.chetuanapp.http;

public class HttpConstants {

    /**
     * Full HTTPS base address; the operation names below carry no host or path of their own.
     */
    public static final String ROOT_URL = "https://app1.example/api/getLoadPage";
    /**
     * Key of the status field in a response; MyHttp reads the literal "code" rather than this
     * constant, so the two must stay equal.
     */
    public static final String CODE = "code";

    /**
     * Compared by string equality with the response code, so any other value, a missing code
     * included, counts as failure.
     */
    public static final String SUCCESS = "0000";
    public static final String FAIL = "1111";
    /**
     * Key of the readable message; its value is copied into the bean's extra data and shown as a
     * toast on failure.
     */
    public static final String RESULTMESSAGE = "msg";


    /**
     * From here on each value is the exact text of its identifier, including its case, so a
     * renamed value no longer matches its name.
     */
    public static final String findCityIdByName = "findCityIdByName";//获取基本数据
    public static final String search = "search";//语音搜索
    public static final String getMainBrand = "getMainBrand";//品牌大全
    public static final String getMyOrder = "getMyOrder";//查看个人中心订单详情
    public static final String userRegisterByPhone = "userRegisterByPhone";//根据手机号注册
    public static final String userLoginByCode = "userLoginByCode";//用户登录
    public static final String getActivitieInfo = "getActivitieInfo";//热点活动
    public static final String getHomePageInfo = "getHomePageInfo";//首页接口
    public static final String getOrderInfoByOrderId = "getOrderInfoByOrderId";//获取支付界面信息
    public static final String getSeriesTree = "getSeriesTree";//选车界面

    /**
     * The get and save names in this group come in pairs, such as getSeriesTemaihuiInfo with
     * saveSeriesTemaihuiInfo.
     */
    public static final String getTemaiInfo = "getTemaiInfo";
    public static final String getTemaihuiInner = "getTemaihuiInner";//区分是那个店的校验
    public static final String getTTemaiInfo = "getTTemaiInfo";//区分是那个店
    public static final String saveTemaihuiInfo = "saveTemaihuiInfo";//降价接口
    public static final String getSeriesTemaihuiInfo = "getSeriesTemaihuiInfo";
    public static final String getTemaihuiBuyCar = "getTemaihuiBuyCar";
    public static final String saveSeriesTemaihuiInfo = "saveSeriesTemaihuiInfo";
    public static final String getSerialPagingImages = "getSerialPagingImages";

    /**
     * Region lookups for city and province, kept beside the car-series lookup by type id.
     */
    public static final String getCityMap = "getCityMap";//城市
    public static final String getProvinceMap = "getProvinceMap";//省份
    public static final String getCarSeriesInfoByTypeId = "getCarSeriesInfoByTypeId";

    public static final String getQuestionInfo = "getQuestionInfo";//常见问题接口
    public static final String getGiftInfo = "getGiftInfo";
    public static final String getUserDialInfo = "getUserDialInfo";//惊喜转盘
    public static final String saveUserDial = "saveUserDial";//转动转盘
    public static final String saveQuestionInfo = "saveQuestionInfo";//提交反馈意见
    public static final String saveGiftInfo = "saveGiftInfo";//保存领取礼品者信息
    /**
     * Unlike most names here, this value uses an underscore, as pay_xp does; it must be kept
     * exactly as written.
     */
    public static final String modify_xp = "modify_xp";//用户积分
    public static final String userLoginByCodeAuto = "userLoginByCodeAuto";
    public static final String getUserInfo = "getUserInfo";
    public static final String checkUpdate = "checkUpdate";//版本更新
    public static final String changeUserNameByphone = "changeUserNameByphone";//修改用户信息
    public static final String dialPhoto = "dialPhoto";//打一折的接口
    public static final String queryAndEnableByCouponCode = "queryAndEnableByCouponCode";//扫码查询降价红包
    public static final String getRegisterCode = "getRegisterCode";
    public static final String userLoginOut = "userLoginOut";//退出登录
    public static final String createCharge = "createCharge";//钱包界面
    public static final String paySuccess = "paySuccess";//支付结束
    public static final String pay_xp = "pay_xp";
    public static final String getNewsList = "getNewsList";
    public static final String getActivity = "getActivity";

    /**
     * The login code request is separate from getRegisterCode, which is used for registration.
     */
    public static final String getUserLoginCode = "getUserLoginCode";
    public static final String getHotCar = "getHotCar";//热销车型
    public static final String getRecentBrowse = "getRecentBrowse";//最近浏览的车型
    public static final String checkCouponEnable = "checkCouponEnable";//校验降价红包的有效性，查找降价活动

    /**
     * The names from here on cover points, delivery addresses, refunds and coupons; jifen is the
     * points unit that ExchangeHistory and GoodsInfo pay in.
     */
    public static final String abolishRefundById = "abolishRefundById";//作废
    public static final String apply = "apply";//申请精品
    public static final String getActivityStar = "getActivityStar";//打分
    public static final String getJifenDetail = "getJifenDetail";
    public static final String myCheckstand = "myCheckstand";
    public static final String myDeliveryList = "myDeliveryList";
    public static final String myJifenOrderList = "myJifenOrderList";
    public static final String myJifenDetailList = "myJifenDetailList";
    public static final String getGroupBuyInfo = "getGroupBuyInfo";
    public static final String getJifenIndex = "getJifenIndex";
    public static final String getMyRefund = "getMyRefund";
    public static final String getRefundReason = "getRefundReason";
    public static final String insertDelivery = "insertDelivery";
    public static final String queryByPhoneTbTemaihuiId = "queryByPhoneTbTemaihuiId";
    /**
     * Carries the same note as saveQuestionInfo, but the two are distinct names with distinct
     * values.
     */
    public static final String saveIdeaInfo = "saveIdeaInfo";//提交反馈意见
    public static final String updateCoupon = "updateCoupon";//更新红包使用状态
    public static final String orderJifenProduct = "orderJifenProduct";//积分商城
    public static final String sendJifenCoupon = "sendJifenCoupon";//发放积分商品
    public static final String getRefundDetailInfo = "getRefundDetailInfo";
    public static final String requestMyRefund = "requestMyRefund";
}
