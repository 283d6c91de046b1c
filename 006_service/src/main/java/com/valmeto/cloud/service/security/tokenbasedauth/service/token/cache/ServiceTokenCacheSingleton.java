package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache.ServiceTokenCache.ServiceTokenCacheBuilder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceTokenCacheSingleton is a singleton for the ServiceTokenCache that retrieve access tokens for service
 * to service communication.
 */
public class ServiceTokenCacheSingleton {
    private static final Logger LOG = LoggerFactory.getLogger(ServiceTokenCacheSingleton.class);

    /**
     * volatile so getInstance, which is not synchronized, sees the instance set or cleared by init
     * and dinit.
     */
    private static volatile ServiceTokenCache INSTANCE;

    /*
     * Constructor. Set to private.
     */
    private ServiceTokenCacheSingleton() {}


    /**
     * Initialize Service Token Cache. If nothing is passed in the builder object, it will build a instance using
     * default built configuration.
     * 
     * @param builder Service Token cache builder.
     */
    public static synchronized void init(ServiceTokenCacheBuilder builder) {
        // Only the first init takes effect; a later builder is ignored until dinit resets the
        // instance.
        if (INSTANCE != null) {
            return;
        }
        if (builder == null) {
            builder = new ServiceTokenCacheBuilder();
        }

        LOG.info("ServiceTokenCache::init()");
        INSTANCE = builder.build();
    }


    /**
     * Builder for Service Token Cache.
     * 
     * @return ServiceTokenCacheBuilder. ServiceTokenCacheBuilder.
     */
    public static ServiceTokenCacheBuilder builder() {
        return ServiceTokenCache.builder();
    }


    /**
     * Deinitialize the cache, and reset the singleton instance.
     */
    public static synchronized void dinit() {
        // An IOException from closing the client is printed, not thrown, so INSTANCE is still
        // cleared and a later init builds a new cache.
        if (INSTANCE != null) {
            LOG.info("ServiceTokenCache::dinit()");

            if (INSTANCE.getService() != null) {
                INSTANCE.getService().shutdownNow();
                INSTANCE.setService(null);
            }

            if (INSTANCE.getHttpClient() != null) {
                try {
                    INSTANCE.getHttpClient().close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            INSTANCE = null;
        }
    }


    /**
     * Return instance to the singleton Service Token Cache.
     * 
     * @return ServiceTokenCache. ServiceTokenCache.
     */
    public static ServiceTokenCache getInstance() {
        // Returns null before init and after dinit.
        return INSTANCE;
    }
}
