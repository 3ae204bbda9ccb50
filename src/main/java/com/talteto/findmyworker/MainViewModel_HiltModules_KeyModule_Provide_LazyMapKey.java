/*
 * Holds MainViewModel's qualified class name, used as the lazy map key for the key-set entry.
 */
package com.talteto.findmyworker;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
    public static String lazyClassKeyName = "com.talteto.findmyworker.MainViewModel";
    static MainViewModel keepFieldType;

    public MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {
    }
}
