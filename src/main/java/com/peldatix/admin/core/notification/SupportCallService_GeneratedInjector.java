/*
 * Declares the hook through which SupportCallService receives its injected fields.
 */
package com.peldatix.admin.core.notification;

public interface SupportCallService_GeneratedInjector {
  void injectSupportCallService(SupportCallService supportCallService);
}
