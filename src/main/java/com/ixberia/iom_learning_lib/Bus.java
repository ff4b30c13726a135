package com.ixberia.iom_learning_lib;

/**
 * The app's event bus. Events are posted and received on the main thread.
 */
public class Bus extends com.squareup.otto.Bus {
    private static final Bus INSTANCE = new Bus();

    public static Bus getInstance() {
        return INSTANCE;
    }
}
