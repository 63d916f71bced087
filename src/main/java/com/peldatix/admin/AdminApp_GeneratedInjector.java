/*
 * Declares the one method through which a component fills AdminApp's fields.
 */
package com.peldatix.admin;

public interface AdminApp_GeneratedInjector {
  void injectAdminApp(AdminApp adminApp);
}
