/* Stand-in for the hosting node's API: a scope that the node does not support. */
package org.cytato.common.core.scope;

public class CYTATOScopeNotSupportedException extends Exception {
}
