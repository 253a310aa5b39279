package org.cytato.messaging.common.producer;

/**
 * The settings give no broker for a scope.
 */
public class BrokerNotConfiguredInScopeException extends Exception {

    /**
     * Checked, unlike the unchecked exception that sendMessage throws for the same condition.
     */
    public BrokerNotConfiguredInScopeException(String message) {
        super(message);
    }
}
