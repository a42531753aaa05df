/*
 * Caches one logger object per key and builds it only the first time that key is asked for.
 * getOrCreate checks and fills the instances map while holding a lock on that map, so concurrent
 * callers asking for the same key share one instance. The kind chosen at construction picks the
 * branch in create: 0 builds an EventLogger from a LoggingOptions key, and any other value builds
 * a TransportLogger from a LoggerKey key. Both branches read the Context and ComponentSettings
 * from the ComponentRegistry singleton.
 */
package app.compat;

import android.content.Context;

import callback.KindedCallback;
import component.ComponentRegistry;
import component.ComponentSettings;
import destination.TransportDestination;
import app.model.Encoding;
import logging.LoggerKey;
import logging.TransportLogger;
import runtime.DeliveryRuntime;

import java.util.ArrayList;
import java.util.HashMap;

public final class CachingFactory {
    /**
     * Fixed for the life of the factory. Because the key is cast to the type its branch expects, a
     * key of the wrong type for this kind ends in a ClassCastException.
     */
    public final int kind;
    /**
     * Raw map from key to built instance that doubles as the lock object for getOrCreate.
     * getOrCreate only adds entries and nothing in this class removes them.
     */
    public final HashMap instances = new HashMap();

    public CachingFactory(int kind) {
        this.kind = kind;
    }

    // Returns the instance cached for the key, creating and caching it on first request.
    public final Object getOrCreate(Object key) {
        // The lock is held across create, so a slow build blocks every other lookup, but two
        // threads never build the same key twice.
        synchronized (this.instances) {
            if (!this.instances.containsKey(key)) {
                Object instance = this.create(key);
                this.instances.put(key, instance);
                return instance;
            }
            return this.instances.get(key);
        }
    }

    public final Object create(Object argument) {
        switch (this.kind) {
            case 0: {
                // Case 0 requires a LoggingOptions key, which goes into the LoggingConfig handed
                // to the new EventLogger.
                LoggingOptions localeProvider = (LoggingOptions) argument;
                Object localeOverrideInitializer = EventLogger.DEFAULT;
                ComponentRegistry firebaseApp = ComponentRegistry.getInstance();
                Context context = (Context) ComponentRegistry.getInstance().get(Context.class);
                LoggingConfig sharedPreferencesWrapper = new LoggingConfig(context, localeProvider);
                return new EventLogger((Context) firebaseApp.get(Context.class), (ComponentSettings) firebaseApp.get(ComponentSettings.class), sharedPreferencesWrapper);
            }
            default: {
                LoggerKey remoteConfigKey = (LoggerKey) argument;
                Object remoteConfigClient = TransportLogger.DEFAULT;
                ComponentRegistry firebaseApp = ComponentRegistry.getInstance();
                Context context = (Context) ComponentRegistry.getInstance().get(Context.class);
                ArrayList remoteConfigTransport = new ArrayList();
                KindedCallback remoteConfigEncoder = new KindedCallback(5);
                TransportDestination remoteConfigConfig = TransportDestination.INSTANCE;
                // The delivery runtime is initialized with the context before getInstance is used
                // on the next line.
                DeliveryRuntime.initialize(context);
                DeliveryRuntime.getInstance().newFactory(remoteConfigConfig);
                TransportDestination.SUPPORTED_ENCODINGS.contains(new Encoding("json"));
                remoteConfigTransport.add(remoteConfigEncoder);
                return new TransportLogger((Context) firebaseApp.get(Context.class), (ComponentSettings) firebaseApp.get(ComponentSettings.class));
            }
        }
    }
}
