/*
 * Starts an in-process broker and the two probes, joins the node to two scopes, then raises node
 * and instance events and checks the NOTIFICATION topic for the messages they produce. The tests
 * run in name order and share one node, one probe pair and one session, so each test must restore
 * the monitored scopes it changes. Every received message must carry this node's host and port,
 * and instance messages must also carry the service registered here.
 */
package org.cytato.messaging.monitoring.probes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jakarta.jms.Connection;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.contexts.ghn.Events.GHNTopic;
import org.cytato.common.core.resources.CYTATOResource;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.messaging.common.messages.GHNMessage;
import org.cytato.messaging.common.messages.RIMessage;
import org.cytato.messaging.common.messages.Test;
import org.cytato.messaging.common.producer.CYTATOLocalProducer;
import org.cytato.messaging.monitoring.probes.ghn.GHNNotificationProbe;
import org.cytato.messaging.monitoring.probes.ri.RINotificationProbe;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

/**
 * The probes as the node runs them, against an in-process broker. Each test leaves the node in
 * /cytato and /cytato/devVO. SHUTDOWN ends the node probe's READY and SHUTDOWN events for good,
 * so nodeShutdown runs after nodeReady.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NotificationProbesTest {

    /**
     * Both scopes get messages in these tests, so the producer settings must give a broker for
     * each of them.
     */
    static final CYTATOScope START = new CYTATOScope("/cytato");
    static final CYTATOScope DEV = new CYTATOScope("/cytato/devVO");
    /**
     * The node is a singleton, so its scopes and subscribed probes carry over from one test to the
     * next.
     */
    static final GHNContext node = GHNContext.getContext();
    static Session session;

    @BeforeClass
    public static void startNode() throws Exception {
        // No persistence and no JMX, so each run starts with an empty broker held only in memory.
        BrokerService broker = new BrokerService();
        broker.setBrokerName("test");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        // create=false joins the broker started above by its name, "test", instead of starting
        // another one inside the VM.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://test?create=false");
        // ActiveMQ deserializes an ObjectMessage body only from trusted packages, so without this
        // getObject would fail on the messages.
        factory.setTrustedPackages(List.of("org.cytato"));
        Connection connection = factory.createConnection();
        connection.start();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The probes start before the node joins the scopes, so every test begins with the node in
        // both of them.
        new GHNNotificationProbe().run();
        new RINotificationProbe().run();
        node.getGHN().addScope(START, DEV);
    }

    /** "scope priority description" of each message that reaches the topic while the event runs. */
    static List<String> receive(String topic, Runnable event) throws Exception {
        // The consumer must exist before the event runs, because a topic consumer that is not
        // durable only gets messages published after it is created.
        MessageConsumer consumer = session.createConsumer(session.createTopic(topic));
        event.run();
        List<String> received = new ArrayList<>();
        // Reads until 500 ms pass with no message, so the result keeps arrival order and holds
        // whatever arrives within that window.
        for (Message m; (m = consumer.receive(500)) != null; ) {
            GHNMessage<Test> message = (GHNMessage<Test>) ((ObjectMessage) m).getObject();
            assertEquals(node.getHostnameAndPort(), message.getGhnName());
            if (message instanceof RIMessage) {
                RIMessage<Test> ri = (RIMessage<Test>) message;
                // Matches the name and class that registerInstance gives the service.
                assertEquals("Echo Samples", ri.getServiceName() + " " + ri.getServiceClass());
            }
            received.add(message.getScope() + " " + message.getTest().getPriority() + " " + message.getTest().getDescription());
        }
        consumer.close();
        return received;
    }

    static CYTATOResource registerInstance() {
        // Each call registers a new instance whose scopes start out empty.
        CYTATOServiceContext service = new CYTATOServiceContext("Echo", "Samples");
        node.raise(GHNTopic.RIREGISTRATION, service);
        return service.getInstance();
    }

    @org.junit.Test
    public void nodeReady() throws Exception {
        assertEquals(List.of("/cytato HIGH GHN Ready event received", "/cytato/devVO HIGH GHN Ready event received"),
                receive("NOTIFICATION", () -> node.raise(GHNTopic.READY, null)));
    }

    @org.junit.Test
    public void nodeShutdown() throws Exception {
        assertEquals(List.of("/cytato HIGH GHN shutdown event received", "/cytato/devVO HIGH GHN shutdown event received"),
                receive("NOTIFICATION", () -> {
                    node.raise(GHNTopic.SHUTDOWN, null);
                    node.raise(GHNTopic.READY, null);
                    node.raise(GHNTopic.SHUTDOWN, null);
                }));
    }

    @org.junit.Test
    public void nodeAddedToScope() throws Exception {
        // No consumer exists yet, so the messages from this removal are not captured.
        node.getGHN().removeScope(DEV);
        // /cytato is already monitored, so re-adding it gives one LOW message to /cytato, while
        // the new /cytato/devVO gives a HIGH copy to each scope.
        assertEquals(List.of("/cytato LOW Added Scope /cytato to GHN",
                        "/cytato HIGH Added Scope /cytato/devVO to GHN", "/cytato/devVO HIGH Added Scope /cytato/devVO to GHN"),
                receive("NOTIFICATION", () -> node.getGHN().addScope(START, DEV)));
        assertEquals(Set.of(START, DEV), CYTATOLocalProducer.getMonitoredScope());
    }

    @org.junit.Test
    public void nodeRemovedFromScope() throws Exception {
        String removed = " HIGH Removed Scope /cytato/devVO from GHN";
        // One copy goes to each monitored scope and one more to /cytato/devVO, the scope being
        // removed.
        assertEquals(List.of("/cytato" + removed, "/cytato/devVO" + removed, "/cytato/devVO" + removed),
                receive("NOTIFICATION", () -> node.getGHN().removeScope(DEV)));
        assertEquals(Set.of(START), CYTATOLocalProducer.getMonitoredScope());
        // Puts the node back into /cytato/devVO for the tests that follow.
        node.getGHN().addScope(DEV);
    }

    @org.junit.Test
    public void instanceAddedToScope() throws Exception {
        CYTATOResource instance = registerInstance();
        // Unlike the node, the instance gets a copy of each added scope in both scopes: LOW for
        // /cytato, HIGH for /cytato/devVO.
        assertEquals(List.of("/cytato LOW Added Scope /cytato to RI", "/cytato/devVO LOW Added Scope /cytato to RI",
                        "/cytato HIGH Added Scope /cytato/devVO to RI", "/cytato/devVO HIGH Added Scope /cytato/devVO to RI"),
                receive("NOTIFICATION", () -> instance.addScope(START, DEV)));
    }

    @org.junit.Test
    public void instanceRemovedFromScope() throws Exception {
        CYTATOResource instance = registerInstance();
        String removed = " HIGH Removed Scope /cytato/devVO from RI";
        assertEquals(List.of("/cytato" + removed, "/cytato/devVO" + removed, "/cytato/devVO" + removed),
                receive("NOTIFICATION", () -> instance.removeScope(DEV)));
    }

    /** A scope with no broker is not monitored, and its failed copy is only logged: the monitored scopes are still told. */
    @org.junit.Test
    public void scopeWithoutBroker() throws Exception {
        CYTATOScope noBroker = new CYTATOScope("/cytato/noBroker");
        String added = " HIGH Added Scope /cytato/noBroker to GHN";
        // Only the two scopes with a broker receive a copy, and the node's monitored scopes do not
        // change.
        assertEquals(List.of("/cytato" + added, "/cytato/devVO" + added),
                receive("NOTIFICATION", () -> node.getGHN().addScope(noBroker)));
        assertFalse(CYTATOLocalProducer.getMonitoredScope().contains(noBroker));
        CYTATOResource instance = registerInstance();
        String removed = " HIGH Removed Scope /cytato/noBroker from RI";
        assertEquals(List.of("/cytato" + removed, "/cytato/devVO" + removed),
                receive("NOTIFICATION", () -> instance.removeScope(noBroker)));
    }
}
