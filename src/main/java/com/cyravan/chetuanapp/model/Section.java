/*
 * Named group of items that sorts by sectionName alone, using case-sensitive String order;
 * comparing sections throws if either sectionName is null.
 */
package com.cyravan.chetuanapp.model;

import java.util.ArrayList;
import java.util.List;

public class Section<T> implements Comparable<Section<T>> {

    public String sectionName;
    public List<T> sons = new ArrayList<T>();

    public void addSon(T son) {
        sons.add(son);
    }

    @Override
    public int compareTo(Section<T> another) {

            return this.sectionName.compareTo(another.sectionName);

    }

}
