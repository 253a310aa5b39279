package org.cytato.messaging.common.producer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.scope.CYTATOScopeNotSupportedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scopes this GHN monitors, and the settings (producer.properties) that give the start scope
 * and the broker of each scope.
 */
public class CYTATOLocalProducer {

    public static Logger logger = LoggerFactory.getLogger(CYTATOLocalProducer.class);

    private static final Properties settings = new Properties();

    /**
     * Copy-on-write, because getMonitoredScope hands out this live set: readers iterate a snapshot
     * while scopes change. CYTATOScope equality means the same expression counts once.
     */
    private static final Set<CYTATOScope> monitoredScopes = new CopyOnWriteArraySet<CYTATOScope>();

    static {
        // Read once, at class load. A missing or unreadable file fails class initialization, and
        // every later use of the class then fails too.
        try (InputStream in = CYTATOLocalProducer.class.getResourceAsStream("/producer.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read producer.properties", e);
        }
    }

    /** Starts monitoring the scope. */
    public static void addScope(CYTATOScope scope) throws BrokerNotConfiguredInScopeException, CYTATOScopeNotSupportedException {
        // Checked before adding, so the set only ever holds scopes that have a broker.
        if (getBrokerURL(scope) == null) {
            throw new BrokerNotConfiguredInScopeException("No broker configured for scope " + scope);
        }
        monitoredScopes.add(scope);
    }

    /** Stops monitoring the scope. */
    public static void removeScope(CYTATOScope scope) {
        monitoredScopes.remove(scope);
    }

    public static Set<CYTATOScope> getMonitoredScope() {
        return monitoredScopes;
    }

    public static boolean checkStartScope(CYTATOScope scope) {
        // Exact match on the expression. With no startScope key the property is null, so the
        // result is false.
        return scope.toString().equals(settings.getProperty("startScope"));
    }

    /** The broker URL of the scope, or null when the settings give none. */
    static String getBrokerURL(CYTATOScope scope) {
        // The key is "broker." followed by the expression, for example broker./cytato/devVO.
        return settings.getProperty("broker." + scope);
    }
}
