/*
 * Declares the method ActivityC implements to fill MainActivity's fields.
 */
package com.peldatix.admin;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
