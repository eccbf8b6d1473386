/*
 * Callback reporting a value of any type, tagged with an integer operation id.
 */
package com.selvebex.parenttracker.listeners;

public interface GenericListener {
    <T> void onValueChanged(int operationId, T value);
}
