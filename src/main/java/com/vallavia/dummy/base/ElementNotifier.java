/*
 * Lets ElementObserver instances be attached and detached for activity callbacks.
 */
package com.vallavia.dummy.base;

public interface ElementNotifier {
    public void addObserver(ElementObserver observer);

    public void removeObserver(ElementObserver observer);
}
