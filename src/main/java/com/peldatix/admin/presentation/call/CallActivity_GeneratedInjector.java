/*
 * Declares the single entry point that fills a CallActivity's injected fields.
 */
package com.peldatix.admin.presentation.call;

public interface CallActivity_GeneratedInjector {
  void injectCallActivity(CallActivity callActivity);
}
