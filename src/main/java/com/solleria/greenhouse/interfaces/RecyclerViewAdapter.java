/*
 * Adds an object, or removes the one at a given position.
 */
package com.solleria.greenhouse.interfaces;

public interface RecyclerViewAdapter {

    void addAt(Object object);
    void removeAt(int position);
}
