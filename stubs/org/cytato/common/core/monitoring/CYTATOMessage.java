/* Stand-in for the hosting node's API: the base of monitoring messages, for one scope. */
package org.cytato.common.core.monitoring;

import java.io.Serializable;

import org.cytato.common.core.scope.CYTATOScope;

public abstract class CYTATOMessage implements Serializable {

    private final CYTATOScope scope;

    protected CYTATOMessage(CYTATOScope scope) {
        this.scope = scope;
    }

    public CYTATOScope getScope() {
        return scope;
    }
}
