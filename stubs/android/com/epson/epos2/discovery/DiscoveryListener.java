/*
 * Stand-in for Epson's ePOS2 printer SDK: told of each device that discovery finds.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
