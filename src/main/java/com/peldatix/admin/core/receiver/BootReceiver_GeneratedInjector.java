/*
 * Declares the hook through which BootReceiver receives its injected session manager.
 */
package com.peldatix.admin.core.receiver;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
