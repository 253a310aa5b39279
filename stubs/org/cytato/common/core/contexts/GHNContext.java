/*
 * Stand-in for the hosting node's API (the GHN, the host program that loads the probes): only the
 * members that the probes call, plus raise(), the host's side of event delivery.
 */
package org.cytato.common.core.contexts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cytato.common.core.contexts.ghn.Events;
import org.cytato.common.core.contexts.ghn.GHNConsumer;
import org.cytato.common.core.resources.CYTATOResource;
import org.slf4j.LoggerFactory;

public class GHNContext {

    /** The port this node listens on. */
    private static final int PORT = 8080;

    private static final GHNContext context = new GHNContext();

    private final String hostnameAndPort;

    private final CYTATOResource ghn = new CYTATOResource();

    private final Map<Events.GHNTopic, List<GHNConsumer>> consumers = new EnumMap<>(Events.GHNTopic.class);

    private GHNContext() {
        try {
            hostnameAndPort = InetAddress.getLocalHost().getHostName() + ":" + PORT;
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public static GHNContext getContext() {
        return context;
    }

    public String getHostnameAndPort() {
        return hostnameAndPort;
    }

    public CYTATOResource getGHN() {
        return ghn;
    }

    public void subscribeGHNEvents(GHNConsumer consumer, Events.GHNTopic[] topics) {
        for (Events.GHNTopic topic : topics) {
            consumersOf(topic).add(consumer);
        }
    }

    public void unsubscribeGHNEvents(GHNConsumer consumer, Events.GHNTopic[] topics) {
        for (Events.GHNTopic topic : topics) {
            consumersOf(topic).remove(consumer);
        }
    }

    /**
     * Host side: raises an event of the topic, with its payload, to each consumer of that topic. A
     * consumer that throws is logged, and the rest still get the event.
     */
    public void raise(Events.GHNTopic topic, Object payload) {
        for (GHNConsumer consumer : consumersOf(topic)) {
            try {
                consumer.deliver(topic, payload);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(GHNContext.class).error("A consumer failed on " + topic, e);
            }
        }
    }

    private synchronized List<GHNConsumer> consumersOf(Events.GHNTopic topic) {
        return consumers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>());
    }
}
