package com.cyravan.chetuanapp.model;

public class TitleAndContent {
    public TitleAndContent(String _t, String _c) {
        title = _t;
        content = _c;
    }
    public String title;
    public String content;
}
