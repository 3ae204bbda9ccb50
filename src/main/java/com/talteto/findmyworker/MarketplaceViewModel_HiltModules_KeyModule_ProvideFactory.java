/*
 * Dagger factory for MarketplaceViewModel's key-set entry; get() and provide() both delegate to
 * KeyModule.provide(), so each returns true.
 */
package com.talteto.findmyworker;

import dagger.internal.Factory;

public final class MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, built when InstanceHolder is first loaded, since the factory has
   * no state.
   */
  public static MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MarketplaceViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MarketplaceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
