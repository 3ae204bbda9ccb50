/*
 * Holds, as a string, the class name keying KeyModule's lazy key-set entry for
 * NotificationsViewModel.
 */
package com.talteto.findmyworker.ui.notifications;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.talteto.findmyworker.ui.notifications.NotificationsViewModel";
}
