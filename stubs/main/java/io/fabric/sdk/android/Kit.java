package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit type (a module handed to Fabric.with); see Fabric.
 */
public abstract class Kit {
}
