// Stand-in for the AppLovin MAX SDK (served by no registry here): an ad passed to listeners.
package com.applovin.mediation;

public interface MaxAd {
}
