/*
 * Builds MainViewModel from four providers. get() pulls FirebaseAuth, FirebaseFirestore,
 * StorageRepository and AuthRepository from their providers at call time and passes them to
 * newInstance, which calls the constructor in that order. create() only wraps the providers, so
 * nothing is resolved until get() runs.
 */
package com.talteto.findmyworker;

import com.talteto.findmyworker.data.repository.AuthRepository;
import com.talteto.findmyworker.data.repository.StorageRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseFirestore> dbProvider;

  private final Provider<StorageRepository> storageRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public MainViewModel_Factory(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider,
      Provider<StorageRepository> storageRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.authProvider = authProvider;
    this.dbProvider = dbProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call asks all four providers again and returns a new MainViewModel; whether the
    // dependencies are shared depends on how those providers are scoped.
    return newInstance(authProvider.get(), dbProvider.get(), storageRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider, Provider<StorageRepository> storageRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MainViewModel_Factory(authProvider, dbProvider, storageRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Argument order must match MainViewModel's constructor: auth, db, storageRepository,
   * authRepository.
   */
  public static MainViewModel newInstance(FirebaseAuth auth, FirebaseFirestore db,
      StorageRepository storageRepository, AuthRepository authRepository) {
    return new MainViewModel(auth, db, storageRepository, authRepository);
  }
}
