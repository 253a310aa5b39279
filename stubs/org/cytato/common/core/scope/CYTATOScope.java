/* Stand-in for the hosting node's API: a scope, named by its expression such as /cytato/devVO. */
package org.cytato.common.core.scope;

import java.io.Serializable;

public class CYTATOScope implements Serializable {

    private final String expression;

    public CYTATOScope(String expression) {
        this.expression = expression;
    }

    public String toString() {
        return expression;
    }

    public boolean equals(Object other) {
        return other instanceof CYTATOScope && expression.equals(((CYTATOScope) other).expression);
    }

    public int hashCode() {
        return expression.hashCode();
    }
}
