package org.cytato.messaging.common.messages;

import org.cytato.common.core.monitoring.CYTATOMessage;
import org.cytato.common.core.scope.CYTATOScope;

/**
 * A message from a GHN (its host:port) for one scope, carrying a test of type T.
 */
public class GHNMessage<T> extends CYTATOMessage {

    /**
     * Set once at construction; the tests expect it to be the node's host:port as GHNContext gives
     * it.
     */
    private final String ghnName;

    private T test;

    private long time;

    /**
     * ActiveMQClient picks the broker from this scope, so it needs a broker entry in
     * producer.properties or the send throws.
     */
    public GHNMessage(String ghnName, CYTATOScope scope) {
        super(scope);
        this.ghnName = ghnName;
    }

    public String getGhnName() {
        return ghnName;
    }

    public T getTest() {
        return test;
    }

    public void setTest(T test) {
        this.test = test;
    }

    /** Stamps the message with the current time, in milliseconds since the epoch. */
    public void setTimeNow() {
        this.time = System.currentTimeMillis();
    }
}
