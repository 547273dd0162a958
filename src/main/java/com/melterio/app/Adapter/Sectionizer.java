/*
 * Contract for naming the section title each item of type T belongs to.
 */
package com.melterio.app.Adapter;

public interface Sectionizer<T> {

    public String getSectionTitleForItem(T instance);
}
