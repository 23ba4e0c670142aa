/*
 * Empty final class with a private constructor, so it has no members and cannot be instantiated.
 */
package com.evlenor.channel.chaoqi;

public final class R_2 {
    private R_2() {
    }
}
