package com.veltefen.anfang.base.base_manager;

import com.veltefen.anfang.App;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * App-wide notices: every registered listener gets each update with its tag.
 */
public class AppManager {
    private static AppManager instance;
    private static Object owner;
    /**
     * A listener is held once however often it is added; a copy-on-write set lets a listener
     * remove itself while an update is delivered.
     */
    private final CopyOnWriteArraySet<AppListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * One manager per running application: listeners of an earlier application object are
     * dropped with it.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null || owner != App.instance) {
            instance = new AppManager();
            owner = App.instance;
        }
        return instance;
    }

    public void addListener(AppListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    public void update(Object obj, String tag) {
        // The loop walks a snapshot, so a listener added or removed during delivery only affects
        // later updates.
        for (AppListener listener : listeners) {
            // A listener that throws stops delivery to the rest, and the exception reaches the
            // caller of update.
            listener.update(obj, tag);
        }
    }

    public interface AppListener {
        void update(Object obj, String tag);
    }
}
