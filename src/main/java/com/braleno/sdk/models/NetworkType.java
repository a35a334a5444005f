/*
 * Network names the factory knows; fromName matches them case-insensitively and maps anything
 * else, null included, to UNKNOWN.
 */
package com.braleno.sdk.models;

public enum NetworkType {
    ADNET, UNKNOWN;

    public static NetworkType fromName(String name) {
        for (NetworkType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
