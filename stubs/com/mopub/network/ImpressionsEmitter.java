// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
package com.mopub.network;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsEmitter {

    private static final List<ImpressionListener> listeners = new ArrayList<>();

    public static void addListener(ImpressionListener listener) {
        listeners.add(listener);
    }

    /** Reports one impression of a shown ad to every listener. */
    public static void send(String adUnitId, String adUnitFormat) {
        ImpressionData impressionData = new ImpressionData(adUnitId, adUnitFormat);
        for (ImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
