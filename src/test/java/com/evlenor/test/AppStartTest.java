package com.evlenor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.sdk.SDKMgr;

import org.junit.Test;

public class AppStartTest extends SdkTestSupport {

    @Test
    public void launcherConsentAndInitReachTheGame() {
        startGame();
        assertTrue(SDKMgr.getState());
        assertEquals(1, server.count("log/active"));
        assertEquals(1, server.count("init"));
    }
}
