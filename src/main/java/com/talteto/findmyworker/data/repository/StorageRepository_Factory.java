/*
 * Builds StorageRepository objects for Dagger: the factory holds providers for FirebaseAuth and
 * FirebaseStorage, and each get() takes one value from each provider and passes them to the
 * constructor through newInstance.
 */
package com.talteto.findmyworker.data.repository;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StorageRepository_Factory implements Factory<StorageRepository> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseStorage> storageProvider;

  public StorageRepository_Factory(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseStorage> storageProvider) {
    this.authProvider = authProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public StorageRepository get() {
    // Both providers are queried on every call, so whether the auth and storage objects are shared
    // depends on how those providers are scoped, not on this factory.
    return newInstance(authProvider.get(), storageProvider.get());
  }

  public static StorageRepository_Factory create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseStorage> storageProvider) {
    return new StorageRepository_Factory(authProvider, storageProvider);
  }

  public static StorageRepository newInstance(FirebaseAuth auth, FirebaseStorage storage) {
    return new StorageRepository(auth, storage);
  }
}
