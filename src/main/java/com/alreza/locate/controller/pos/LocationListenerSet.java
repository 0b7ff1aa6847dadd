/*
 * Holds the OwnLocationListener objects, keeping the registry behaviour of ObserverRegistry
 * unchanged.
 */
package com.alreza.locate.controller.pos;

import com.alreza.locate.controller.ObserverRegistry;

public class LocationListenerSet extends ObserverRegistry<OwnLocationListener> {
}
