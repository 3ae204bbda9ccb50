/*
 * Fills the db and auth fields of an existing FindMyWorkerMessagingService: injectMembers takes
 * one FirebaseFirestore and one FirebaseAuth from the held providers and writes them through the
 * static setters, db first, then auth.
 */
package com.talteto.findmyworker.service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class FindMyWorkerMessagingService_MembersInjector implements MembersInjector<FindMyWorkerMessagingService> {
  private final Provider<FirebaseFirestore> dbProvider;

  private final Provider<FirebaseAuth> authProvider;

  public FindMyWorkerMessagingService_MembersInjector(Provider<FirebaseFirestore> dbProvider,
      Provider<FirebaseAuth> authProvider) {
    this.dbProvider = dbProvider;
    this.authProvider = authProvider;
  }

  public static MembersInjector<FindMyWorkerMessagingService> create(
      Provider<FirebaseFirestore> dbProvider, Provider<FirebaseAuth> authProvider) {
    return new FindMyWorkerMessagingService_MembersInjector(dbProvider, authProvider);
  }

  @Override
  public void injectMembers(FindMyWorkerMessagingService instance) {
    injectDb(instance, dbProvider.get());
    injectAuth(instance, authProvider.get());
  }

  /**
   * Assigns the field directly, so db cannot be private; the static form lets a caller inject a
   * value it already holds without building an injector.
   */
  public static void injectDb(FindMyWorkerMessagingService instance, FirebaseFirestore db) {
    instance.db = db;
  }

  public static void injectAuth(FindMyWorkerMessagingService instance, FirebaseAuth auth) {
    instance.auth = auth;
  }
}
