/*
 * Declares the entry point through which a MainActivity gets its injected members filled in.
 */
package de.renvilio.wetterapppro.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
