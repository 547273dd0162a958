package com.melterio.app;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * Collects the app's @DeepLink screens for DeepLinkActivity.
 */
@DeepLinkModule
public class AppDeepLinkModule {
}
