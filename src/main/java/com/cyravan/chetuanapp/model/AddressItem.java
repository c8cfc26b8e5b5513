/*
 * Delivery address record; isused and isdelete hold "0"/"1" text, while isSelected is a separate
 * boolean.
 */
package com.cyravan.chetuanapp.model;

public class AddressItem {


    public String id;
    public String phone;
    public String delivery_name;
    public String delivery_phone;
    public String delivery_address;
    public String m_time;
    public String c_time;
    public String isused; //0未选中  1 选中
    public String isdelete; //0 未删除   1删除
    public boolean isSelected;

}
