// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
// An impression knows only its ad unit and format here: no network reports revenue.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {

    private final String adUnitId;
    private final String adUnitFormat;

    ImpressionData(String adUnitId, String adUnitFormat) {
        this.adUnitId = adUnitId;
        this.adUnitFormat = adUnitFormat;
    }

    public JSONObject getJsonRepresentation() {
        try {
            return new JSONObject().put("adunit_id", adUnitId).put("adunit_format", adUnitFormat);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAdUnitFormat() {
        return adUnitFormat;
    }

    public String getAdUnitName() {
        return null;
    }

    public String getNetworkName() {
        return null;
    }

    public String getCurrency() {
        return null;
    }

    public String getAdGroupType() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public Double getPublisherRevenue() {
        return null;
    }

    public String getAdGroupName() {
        return null;
    }

    public String getNetworkPlacementId() {
        return null;
    }

    public Integer getPrecision() {
        return null;
    }
}
