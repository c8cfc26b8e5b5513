package com.cyravan.chetuanapp.model;

public class Integration {

    /**
     * id : 999
     * jifen : 11
     * remark : 释放啊啊啊啊啊看见了是 啊是打发士大夫反对反对啊
     * adddate : 2018-04-14 18:13:46
     */

    public int id;
    public String userPhone;
    public int jifen;
    public String remark;
    public String adddate;
}
