/*
 * Empty final class with no members, fields or behaviour.
 */
package com.peldatix.admin;

public final class AdminApp_ComponentTreeDeps {
}
