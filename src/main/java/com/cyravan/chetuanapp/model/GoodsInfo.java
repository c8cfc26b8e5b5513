package com.cyravan.chetuanapp.model;

public class GoodsInfo {

    /**
     * id : 2
     * product_name : 世界名画[奥]古斯塔夫・克林特大复古油彩布挂画壁画墙画13
     * product_desc :
     * product_count : 23
     * product_pic_format : /uploadfile/20180514/18/20180514181200.png
     * shop_desc : 阿斯顿法国阿斯顿法国阿斯顿法国阿斯顿法国啊发
     * exchange_desc : 阿斯顿法国阿斯顿法国阿斯顿法国阿斯顿法国啊发
     * notice_desc : 阿斯顿法国阿斯顿法国阿斯顿法国阿斯顿法国啊发
     * start_time : 2018-05-01 00:00:00
     * end_time : 2018-05-31 00:00:00
     * pay_jifen : 23
     * product_type : 1
     * is_banner : 0
     * status : 1
     * banner_pic_format : /uploadfile/20180514/18/20180514181200.png
     * product_rule : 50
     */

    public int id;
    public String product_name;
    public String product_desc;
    public int product_count;
    public String product_pic_format;
    public String shop_desc;
    public String exchange_desc;
    public String notice_desc;
    public String start_time;
    public String end_time;
    public int pay_jifen;
    public int product_type;
    public int is_banner;
    public int status;
    public String banner_pic_format;
    public int product_rule;
}
