// Stand-in for the OpenVPN engine's connection level, passed with each state.
package de.blinkt.openvpn.core;

public enum e_2 {
    CONNECTING,
    CONNECTED,
    NOT_CONNECTED
}
