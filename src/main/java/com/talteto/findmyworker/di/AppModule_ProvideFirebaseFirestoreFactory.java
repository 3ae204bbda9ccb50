package com.talteto.findmyworker.di;

import com.google.firebase.firestore.FirebaseFirestore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Written by hand in the form Dagger generates: AppModule is compiled by Kotlin before javac, so Dagger
 * finds it only on the class path and generates no factory for it.
 */
public final class AppModule_ProvideFirebaseFirestoreFactory implements Factory<FirebaseFirestore> {
  @Override
  public FirebaseFirestore get() {
    return provideFirebaseFirestore();
  }

  public static AppModule_ProvideFirebaseFirestoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseFirestore provideFirebaseFirestore() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirebaseFirestore());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideFirebaseFirestoreFactory INSTANCE = new AppModule_ProvideFirebaseFirestoreFactory();
  }
}
