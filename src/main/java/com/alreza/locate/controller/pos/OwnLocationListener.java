package com.alreza.locate.controller.pos;

/**
 * Registered with PosController.addLocationListener to hear of the device's own position. Like
 * PosListener, nothing is abstract.
 */
public abstract class OwnLocationListener {
}
