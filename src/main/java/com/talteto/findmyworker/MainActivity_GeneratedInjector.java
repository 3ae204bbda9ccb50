/*
 * Single-method contract through which the activity component injects MainActivity.
 */
package com.talteto.findmyworker;

public interface MainActivity_GeneratedInjector {
    void injectMainActivity(MainActivity mainActivity);
}
