package org.cytato.messaging.common.producer;

import java.util.HashMap;
import java.util.Map;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.cytato.common.core.monitoring.CYTATOMessage;

/**
 * Publishes monitoring messages on the broker of each message's scope, through one connection per
 * broker URL, opened when first needed and kept open.
 */
public class ActiveMQClient {

    /**
     * Built eagerly, one per class loader. sendMessage is synchronized, so the map and the JMS
     * sessions are only used by one thread at a time, as JMS requires of a session.
     */
    private static final ActiveMQClient singleton = new ActiveMQClient();

    /**
     * Keyed by broker URL, so scopes that share a broker share one connection and session. Entries
     * are never removed or closed.
     */
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    public static ActiveMQClient getSingleton() {
        return singleton;
    }

    /**
     * Publishes the message as an ObjectMessage on the topic of each name. A scope with no broker,
     * or a failed send, throws an unchecked exception.
     */
    public synchronized void sendMessage(CYTATOMessage message, String[] names) {
        String url = CYTATOLocalProducer.getBrokerURL(message.getScope());
        if (url == null) {
            throw new IllegalStateException("No broker configured for scope " + message.getScope());
        }
        try {
            Session session = sessions.get(url);
            if (session == null) {
                Connection connection = new ActiveMQConnectionFactory(url).createConnection();
                connection.start();
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // Cached only after the session exists, so a failure above caches nothing and the
                // next send tries again.
                sessions.put(url, session);
            }
            for (String name : names) {
                // One producer per topic, closed after its send. If one name fails, the names
                // after it get nothing, while the names before it already have the message.
                try (MessageProducer producer = session.createProducer(session.createTopic(name))) {
                    // The message is Java-serialized into the body, so a consumer must trust the
                    // org.cytato package to read it.
                    producer.send(session.createObjectMessage(message));
                }
            }
        } catch (JMSException e) {
            throw new IllegalStateException("Error sending message to broker " + url, e);
        }
    }
}
