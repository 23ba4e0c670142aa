// Stand-in for the Cocos engine's Java-to-JavaScript bridge, written from com.cocos.sdk.SDKMgr's calls only.
// No script engine: each script is recorded and printed as "[cocos] <script>".
package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> sEvaluated = new ArrayList<>();

    /**
     * Unlike Cocos, which needs evalString on the game thread, this accepts calls from any thread.
     */
    public static void evalString(String script) {
        synchronized (sEvaluated) {
            sEvaluated.add(script);
        }
        System.out.println("[cocos] " + script);
    }

    /** Test hook: a copy of every script evaluated so far, oldest first. */
    public static List<String> evaluated() {
        synchronized (sEvaluated) {
            return new ArrayList<>(sEvaluated);
        }
    }

    /** Test hook: forgets the recorded scripts. */
    public static void clearForTest() {
        synchronized (sEvaluated) {
            sEvaluated.clear();
        }
    }
}
