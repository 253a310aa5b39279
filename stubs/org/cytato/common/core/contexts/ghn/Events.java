/* Stand-in for the hosting node's API: the node's event topics and events. */
package org.cytato.common.core.contexts.ghn;

public class Events {

    public enum GHNTopic { READY, SHUTDOWN, RIREGISTRATION }

    public static class GHNLifeTimeEvent {
    }

    public static class GHNRIRegistrationEvent {

        private final Object payload;

        GHNRIRegistrationEvent(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }
}
