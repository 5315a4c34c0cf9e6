/*
 * Told of a box-type property change, with prop and a read value.
 */
package com.velberia.kim.core.api.callback;

public interface KIMBoxPropsListener {
    void change(int boxType, String prop, long read);
}
