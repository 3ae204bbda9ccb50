package com.talteto.findmyworker;

/**
 * Holds MarketplaceViewModel's qualified class name, used as the lazy map key for the binds entry.
 */
public final class MarketplaceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
    public static String lazyClassKeyName = "com.talteto.findmyworker.MarketplaceViewModel";
    static MarketplaceViewModel keepFieldType;

    public MarketplaceViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {
    }
}
