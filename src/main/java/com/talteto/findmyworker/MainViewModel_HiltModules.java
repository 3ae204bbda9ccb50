/*
 * Registers MainViewModel with Hilt's view model factory in two halves: BindsModule adds the
 * instance binding to the view model map, and KeyModule adds its class to the key set.
 */
package com.talteto.findmyworker;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainViewModel_HiltModules {
    private MainViewModel_HiltModules() {
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        /**
         * Keyed by MainViewModel's class through LazyClassKey.
         */
        @Binds
        @HiltViewModelMap
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        public abstract ViewModel binds(MainViewModel vm);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @HiltViewModelMap.KeySet
        @IntoMap
        @LazyClassKey(MainViewModel.class)
        public static boolean provide() {
            // The value is always true; only the key's presence in the set matters.
            return true;
        }
    }
}
