// Stand-in for Mojang authlib's GameProfile: only what evvaza calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}
