// Stand-in for the PackageList that React Native's autolinking generates at build time.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

/**
 * The autolinked packages of this app. No autolinked React Native library is part of this tree, so
 * the list starts empty; it is mutable so the app can add its own packages.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
