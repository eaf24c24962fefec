// Stands in for the Lobi recorder's Unity plug-in (com.kayac.lobi.sdk.rec.unity.LobiRecBridge):
// capturing a Unity game starts the same recorder as LobiRecAPI.startRecording.
package com.kayac.lobi.sdk.rec.unity;

import com.kayac.lobi.libnakamap.rec.LobiRecAPI;

public class LobiRecBridge {

    public static void startCapturing() {
        LobiRecAPI.startRecording();
    }
}
