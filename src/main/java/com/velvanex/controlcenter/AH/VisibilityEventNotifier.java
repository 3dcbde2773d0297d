/*
 * A single app-wide instance that calls each added listener with true on show and false on hide.
 */
package com.velvanex.controlcenter.AH;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the control panel shows or hides.
 */
public class VisibilityEventNotifier {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private static final VisibilityEventNotifier sInstance = new VisibilityEventNotifier();

    /**
     * Listeners are called in the order they were added, on whichever thread calls notifyShow or
     * notifyHide; a listener added twice is called twice.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();

    public static VisibilityEventNotifier getInstance() {
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void notifyShow() {
        for (Listener listener : mListeners) {
            listener.onVisibilityChanged(true);
        }
    }

    public void notifyHide() {
        for (Listener listener : mListeners) {
            listener.onVisibilityChanged(false);
        }
    }
}
