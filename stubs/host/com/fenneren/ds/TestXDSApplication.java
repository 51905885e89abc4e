/*
 * The application as Robolectric starts it for this project (Robolectric takes Test + the
 * manifest's application class): the device's parts are put in place first, as on a phone, then
 * XDSApplication starts unchanged.
 */
package com.fenneren.ds;

import com.fenneren.ds.host.XDSDevice;

public class TestXDSApplication extends XDSApplication {
    @Override
    public void onCreate() {
        XDSDevice.xdsInstallDevice(this);
        super.onCreate();
    }
}
