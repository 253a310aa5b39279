/*
 * Stand-in for the hosting node's API: a resource (the node, or a service instance) whose scopes
 * change. addScope() and removeScope() are the host's side: they raise the events.
 */
package org.cytato.common.core.resources;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cytato.common.core.scope.CYTATOScope;
import org.slf4j.LoggerFactory;

public class CYTATOResource {

    public enum ResourceTopic { ADDSCOPE, REMOVESCOPE }

    public static class ResourceConsumer {

        protected void onAddScope(AddScopeEvent event) {
        }

        protected void onRemoveScope(RemoveScopeEvent event) {
        }
    }

    /** An event whose payload is the scopes added or removed. */
    public abstract static class ScopeEvent {

        private final CYTATOScope[] payload;

        ScopeEvent(CYTATOScope[] payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }
    }

    public static class AddScopeEvent extends ScopeEvent {

        AddScopeEvent(CYTATOScope[] payload) {
            super(payload);
        }
    }

    public static class RemoveScopeEvent extends ScopeEvent {

        RemoveScopeEvent(CYTATOScope[] payload) {
            super(payload);
        }
    }

    private final Map<ResourceTopic, List<ResourceConsumer>> consumers = new EnumMap<>(ResourceTopic.class);

    public void subscribeResourceEvents(ResourceConsumer consumer, ResourceTopic[] topics) {
        for (ResourceTopic topic : topics) {
            consumersOf(topic).add(consumer);
        }
    }

    public void addScope(CYTATOScope... scopes) {
        raise(ResourceTopic.ADDSCOPE, scopes);
    }

    public void removeScope(CYTATOScope... scopes) {
        raise(ResourceTopic.REMOVESCOPE, scopes);
    }

    /** Raises the event to each consumer of the topic: one that throws is logged, and the rest still get it. */
    private void raise(ResourceTopic topic, CYTATOScope[] scopes) {
        for (ResourceConsumer consumer : consumersOf(topic)) {
            try {
                if (topic == ResourceTopic.ADDSCOPE) {
                    consumer.onAddScope(new AddScopeEvent(scopes));
                } else {
                    consumer.onRemoveScope(new RemoveScopeEvent(scopes));
                }
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(CYTATOResource.class).error("A consumer failed on " + topic, e);
            }
        }
    }

    private synchronized List<ResourceConsumer> consumersOf(ResourceTopic topic) {
        return consumers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
    }
}
