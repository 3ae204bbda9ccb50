/*
 * Creates NotificationsViewModel objects: each get() takes a FirebaseAuth and a FirebaseFirestore
 * from the held providers and hands them to the constructor via newInstance.
 */
package com.talteto.findmyworker.ui.notifications;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<FirebaseAuth> authProvider;

  private final Provider<FirebaseFirestore> dbProvider;

  public NotificationsViewModel_Factory(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider) {
    this.authProvider = authProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public NotificationsViewModel get() {
    return newInstance(authProvider.get(), dbProvider.get());
  }

  public static NotificationsViewModel_Factory create(Provider<FirebaseAuth> authProvider,
      Provider<FirebaseFirestore> dbProvider) {
    return new NotificationsViewModel_Factory(authProvider, dbProvider);
  }

  /**
   * Used both by get() and by callers that already hold the two dependencies; the argument order,
   * auth then db, matches the constructor.
   */
  public static NotificationsViewModel newInstance(FirebaseAuth auth, FirebaseFirestore db) {
    return new NotificationsViewModel(auth, db);
  }
}
