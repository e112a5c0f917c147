package com.velvalin.hzphcard.custom_interface;

/**
 * Callback a fragment holds to talk to its host. PreferentialFragment only stores it; no method
 * is called on it yet.
 */
public interface FragmentInterface {
}
