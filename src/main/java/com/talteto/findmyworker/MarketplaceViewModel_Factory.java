/*
 * Builds MarketplaceViewModel from three providers. get() pulls FirebaseAuth, FirebaseFirestore
 * and StorageRepository at call time and passes them to newInstance, which calls the constructor
 * in that order. create() only wraps the providers, so nothing is resolved until get() runs.
 */
package com.talteto.findmyworker;

import com.talteto.findmyworker.data.repository.StorageRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MarketplaceViewModel_Factory implements Factory<MarketplaceViewModel> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseFirestore> dbProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  public MarketplaceViewModel_Factory(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    this.authProvider = authProvider;
    this.dbProvider = dbProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  @Override
  public MarketplaceViewModel get() {
    // Each call asks the three providers again and returns a new MarketplaceViewModel.
    return newInstance(authProvider.get(), dbProvider.get(), storageRepositoryProvider.get());
  }

  public static MarketplaceViewModel_Factory create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider,
      Provider<StorageRepository> storageRepositoryProvider) {
    return new MarketplaceViewModel_Factory(authProvider, dbProvider, storageRepositoryProvider);
  }

  /**
   * Argument order must match MarketplaceViewModel's constructor: auth, db, storageRepository.
   */
  public static MarketplaceViewModel newInstance(FirebaseAuth auth, FirebaseFirestore db,
      StorageRepository storageRepository) {
    return new MarketplaceViewModel(auth, db, storageRepository);
  }
}
