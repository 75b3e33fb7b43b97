// Stand-in for the publisher's remote-test SDK (not served here): no server, it fetches and records nothing.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    private TestManager() {
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    // No test features are built in.
    public static int getTestVersion() {
        return 0;
    }

    public void init() {
    }

    public void updateData(int clientId, String ch, String subCh, String infoUrl, String configUrl) {
    }
}
