package com.fenneren.ds.tp;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Timer;
import java.util.TimerTask;

/** The transport's worker thread and its connect timer. */
@RunWith(RobolectricTestRunner.class)
public class XTPAdapterTest {

    @Test
    public void aRequestMayBePostedAsSoonAsTheAdapterIsMade() {
        // out of a session the worker drops the open; posting it must not fail
        new XTPAdapter(RuntimeEnvironment.getApplication()).xtpTpOpen();
    }

    @Test
    public void aNewConnectTimerStopsTheOneStillRunning() {
        new XTPConnectTimer(false);
        Timer first = XTPConnectTimer.connectTimer;
        new XTPConnectTimer(false);
        try {
            assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        } finally {
            XTPConnectTimer.endTimer();
        }
    }
}
