// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
package com.mopub.common;

public class MoPubReward {
}
