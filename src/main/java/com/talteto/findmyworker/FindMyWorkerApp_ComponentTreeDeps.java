/*
 * Empty marker class for the app's component tree; it declares no members.
 */
package com.talteto.findmyworker;

public final class FindMyWorkerApp_ComponentTreeDeps {
}
