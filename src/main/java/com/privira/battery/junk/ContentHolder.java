/*
 * Wraps one value of any type together with a selected flag, initially false.
 */
package com.privira.battery.junk;

public class ContentHolder<T> {
    public boolean selected = false;
    T content;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
