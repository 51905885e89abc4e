/*
 * Checks the SyncHdr target that xdsBuildSyncHeader writes into a workspace. The first package
 * takes its target from the profile's host and path. A later package, with m_msgID 2 and targetURI
 * set, uses that URI and parses its host, port and path back into the workspace.
 */
package com.fenneren.ds.agent;

import static org.junit.Assert.assertEquals;

import com.fenneren.ds.core.XDSWorkspace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SyncHdr target of each package. */
@RunWith(RobolectricTestRunner.class)
public class XDSBuildCmdTest {

    @Test
    public void headerTargetTakesTheProfileAddressThenTheServersRespUri() {
        XDSWorkspace ws = new XDSWorkspace(null);
        ws.protocol = "wap";
        ws.hostname = "ds.example.com";
        ws.path = "/sync";
        ws.m_authState = 1;
        XDSBuildCmd.xdsBuildSyncHeader(ws);
        // With protocol "wap" the target is still written with http.
        assertEquals("http://ds.example.com/sync", ws.m_syncHeader.target.pLocURI);

        ws.targetURI = "https://other.example.com:8443/ds";
        ws.m_msgID = 2;
        XDSBuildCmd.xdsBuildSyncHeader(ws);
        assertEquals("https://other.example.com:8443/ds", ws.m_syncHeader.target.pLocURI);
        assertEquals("other.example.com 8443 /ds", ws.hostname + " " + ws.m_port + " " + ws.path);
    }
}
