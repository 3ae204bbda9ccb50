/*
 * Single-method contract through which the root component injects FindMyWorkerApp.
 */
package com.talteto.findmyworker;

public interface FindMyWorkerApp_GeneratedInjector {
    void injectFindMyWorkerApp(FindMyWorkerApp findMyWorkerApp);
}
