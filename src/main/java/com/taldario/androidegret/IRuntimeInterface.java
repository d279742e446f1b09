package com.taldario.androidegret;

/**
 * Handler for a call from the game, registered by name with EgretGameEngine.setRuntimeInterface.
 */
public interface IRuntimeInterface {
    void callback(String param);
}
