// Stand-in for AgentWeb's com.just.agentweb.DefaultWebClient (AgentWeb is not served here): only
// what the app calls, the choice of whether links may open other apps.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** open other apps directly */
        DERECT,
        /** ask before opening another app */
        ASK,
        /** never open another app */
        DISALLOW
    }
}
