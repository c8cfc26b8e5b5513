/*
 * Keyword entry; built from a keyword, its id is keyword.hashCode(), so equal keywords share an
 * id.
 */
package com.cyravan.chetuanapp.model;

public class History {

    public History() {

    }

    public History(String keyword) {
        this.keyword = keyword;
        this.id = keyword.hashCode();
    }

    public int id;
    public String keyword;
}
