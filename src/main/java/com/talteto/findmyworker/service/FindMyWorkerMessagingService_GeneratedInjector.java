/*
 * Declares the hook a component implements to fill a FindMyWorkerMessagingService's injected
 * fields.
 */
package com.talteto.findmyworker.service;

public interface FindMyWorkerMessagingService_GeneratedInjector {
  void injectFindMyWorkerMessagingService(
      FindMyWorkerMessagingService findMyWorkerMessagingService);
}
