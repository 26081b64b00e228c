// Stand-in for the AppLovin SDK (served by no registry here): the configuration handed to
// SdkInitializationListener; it carries nothing.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
