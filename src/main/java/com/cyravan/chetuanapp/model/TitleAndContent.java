/*
 * Title and content pair set through the constructor, which is the only constructor.
 */
package com.cyravan.chetuanapp.model;

public class TitleAndContent {
    public TitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
    }
    public String title;
    public String content;
}
