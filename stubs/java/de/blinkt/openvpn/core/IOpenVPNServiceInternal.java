// Stand-in for the OpenVPN engine's service control interface.
package de.blinkt.openvpn.core;

import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    void stopVPN(boolean replaceConnection) throws RemoteException;
}
