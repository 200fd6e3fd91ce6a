/*
 * Identifies which of the two supported mod loaders is running.
 */
package dev.evvaza.platform;

public enum PlatformType {
    FABRIC,
    NEOFORGE
}
