// Stand-in for the R class of AgentWeb (not served): its white is the framework's white.
package com.just.agentweb;

public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
    }
}
