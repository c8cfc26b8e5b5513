package com.cyravan.chetuanapp.activityParas;

import java.io.Serializable;

// 积分商品详情页面数据
public class GoodsDetailParas implements Serializable {

	// 商品 id
	public int id;
	
	// 商品类型
	public int product_type;
	
	// 所需的积分数
	public int pay_jifen;
	
	// 用户是否可兑换
	public int status;
	
	// 是否是 banner
	public int is_banner;
	
	// banner 图片地址
	public String banner_pic_format;
	
	// 商品名称
	public String product_name;
	
	// 商品库存
	public int product_count;
	
	// 提示文字
	public String notice_desc;
	
	// 商品限兑规则
	public int product_rule;
	
	// 商品说明
	public String product_desc;
	
	// 门店说明
	public String shop_desc;
	
	// 兑换说明
	public String exchange_desc;
	
	// 商品截止日期
	public String end_time;
	
	// 商品开始时间
	public String start_time;
	
	// 产品封面图片地址
	public String product_pic_format;
}
