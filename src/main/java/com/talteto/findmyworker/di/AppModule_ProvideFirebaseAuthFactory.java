package com.talteto.findmyworker.di;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Written by hand in the form Dagger generates: AppModule is compiled by Kotlin before javac, so Dagger
 * finds it only on the class path and generates no factory for it.
 */
public final class AppModule_ProvideFirebaseAuthFactory implements Factory<FirebaseAuth> {
  @Override
  public FirebaseAuth get() {
    return provideFirebaseAuth();
  }

  public static AppModule_ProvideFirebaseAuthFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseAuth provideFirebaseAuth() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirebaseAuth());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideFirebaseAuthFactory INSTANCE = new AppModule_ProvideFirebaseAuthFactory();
  }
}
