// Stand-in for AppLovin MAX's loaded ad; the stand-ins never load one.
package com.applovin.mediation;

public interface MaxAd {
}
