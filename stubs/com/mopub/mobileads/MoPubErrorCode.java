// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
package com.mopub.mobileads;

public enum MoPubErrorCode { MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE }
