/*
 * Keeps one process-wide map from a service type to its implementation. init registers the default
 * GDPRProvider implementation, and getService looks a service up by its class. A type that was
 * never registered gives null.
 */
package v2;

import com.common.route.privacy.GDPRProvider;

import java.util.HashMap;
import java.util.Map;

import gdpr.GdprProviderImpl;

/**
 * 服务注册与查找
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * 注册默认服务
     */
    public static void init() {
        // Registration and lookup lock the same map, so a lookup on another thread sees a finished
        // put.
        synchronized (instance.services) {
            instance.services.put(GDPRProvider.class, new GdprProviderImpl());
        }
    }

    public <T> T getService(Class<T> type) {
        synchronized (services) {
            // Class.cast passes null through, so a missing entry gives null rather than an
            // exception.
            return type.cast(services.get(type));
        }
    }
}
