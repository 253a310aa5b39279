/*
 * Publishes notification messages to the broker when the local node becomes ready, shuts down, or
 * gains or loses scopes. run() subscribes an anonymous lifecycle consumer and a
 * GHNResourceConsumer, and their callbacks build a NOTIFICATION Test and pass it to the static
 * sendGHNTest helpers. Each helper makes a fresh probe, which wraps the Test in a GHNMessage per
 * target scope, stamped with this node's hostname and port, and hands it to the ActiveMQClient
 * singleton. Scope events also call CYTATOLocalProducer: added scopes go to addScope before their
 * notice is sent, and removed ones go to removeScope after theirs.
 */
package org.cytato.messaging.monitoring.probes.ghn;

import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.contexts.ghn.Events;
import org.cytato.common.core.contexts.ghn.GHNConsumer;
import org.cytato.common.core.monitoring.CYTATOMessage;
import org.cytato.common.core.monitoring.CYTATONotificationProbe;
import org.cytato.common.core.resources.CYTATOResource;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.scope.CYTATOScopeNotSupportedException;
import org.cytato.messaging.common.messages.GHNMessage;
import org.cytato.messaging.common.messages.Test;
import org.cytato.messaging.common.producer.ActiveMQClient;
import org.cytato.messaging.common.producer.BrokerNotConfiguredInScopeException;
import org.cytato.messaging.common.producer.CYTATOLocalProducer;

public class GHNNotificationProbe extends CYTATONotificationProbe {

    /**
     * Host name and port read from the node context at construction, used as the origin of every
     * GHNMessage this instance builds.
     */
    String ghnName;

    public GHNNotificationProbe() {
        this.ghnName = GHNContext.getContext().getHostnameAndPort();
    }

    private class GHNResourceConsumer extends CYTATOResource.ResourceConsumer {

        String ghnName;

        GHNResourceConsumer(String ghnName) {
            this.ghnName = ghnName;
        }


        /**
         * Any exception from CYTATOLocalProducer.addScope is logged and swallowed, so the debug
         * line and notification below still follow for that scope, and the loop goes on to the
         * next one.
         */
        protected void onAddScope(CYTATOResource.AddScopeEvent event) {
            CYTATOScope[] scopes = (CYTATOScope[]) event.getPayload();
            for (CYTATOScope scope : scopes) {
                try {
                    // Build Scope on Fly
                    CYTATOLocalProducer.addScope(scope);
                } catch (BrokerNotConfiguredInScopeException e) {
                    GHNNotificationProbe.this.logger.error("Broker not configured for scope " + scope.toString(), e);
                } catch (CYTATOScopeNotSupportedException e) {
                    GHNNotificationProbe.this.logger.error("CYTATOScope not supported", e);
                } catch (Exception e) {
                    GHNNotificationProbe.this.logger.error("Exception adding scope", e);
                }
                GHNNotificationProbe.this.logger.debug("Added Scope " + scope.toString() + " to GHN");
                // if scope == startScope then priority = LOW
                Test test = new Test();
                test.setDescription("Added Scope " + scope.toString() + " to GHN");
                test.setType(Test.TestType.NOTIFICATION);
                test.setTestResult(scope.toString());
                if (CYTATOLocalProducer.checkStartScope(scope)) {
                    test.setPriority(Test.Priority.LOW);
                } else {
                    test.setPriority(Test.Priority.HIGH);
                }

                // Broadcasts to every scope in CYTATOLocalProducer.getMonitoredScope(), not only
                // to the added one.
                GHNNotificationProbe.sendGHNTest(test);

            }
        }

        /**
         * Each removed scope is announced twice, once to all monitored scopes and once directly to
         * the removed scope, so a removed scope that is also monitored gets two copies.
         */
        protected void onRemoveScope(CYTATOResource.RemoveScopeEvent event) {
            CYTATOScope[] scopes = (CYTATOScope[]) event.getPayload();
            for (CYTATOScope scope : scopes) {
                GHNNotificationProbe.this.logger.debug("Removed Scope " + scope.toString() + " from GHN");
                Test test = new Test();
                test.setDescription("Removed Scope " + scope.toString() + " from GHN");
                test.setType(Test.TestType.NOTIFICATION);
                test.setTestResult(scope.toString());
                test.setPriority(Test.Priority.HIGH);

                GHNNotificationProbe.sendGHNTest(test);
                GHNNotificationProbe.sendGHNTest(test, scope);
                // Remove scope on Fly
                CYTATOLocalProducer.removeScope(scope);
            }
        }
    }


    public void run() throws Exception {
        GHNConsumer ghnManager = new GHNConsumer() {

            // After sending the notice, this consumer unsubscribes itself from both lifecycle
            // topics, so no later READY or SHUTDOWN event reaches it, while the resource
            // subscription made in run() stays in place.
            protected void onGHNShutdown(Events.GHNLifeTimeEvent event) {
                GHNNotificationProbe.this.logger.debug("GHN shutdown event received");
                Test test = new Test();
                test.setDescription("GHN shutdown event received");
                test.setType(Test.TestType.NOTIFICATION);
                test.setPriority(Test.Priority.HIGH);

                GHNNotificationProbe.sendGHNTest(test);
                GHNContext.getContext().unsubscribeGHNEvents(this, new Events.GHNTopic[]{Events.GHNTopic.READY, Events.GHNTopic.SHUTDOWN});

            }

            // Ready and shutdown notices carry no test result, only a description, type and HIGH
            // priority.
            protected void onGHNReady(Events.GHNLifeTimeEvent event) {
                GHNNotificationProbe.this.logger.debug("GHN Ready event received");
                Test test = new Test();
                test.setDescription("GHN Ready event received");
                test.setType(Test.TestType.NOTIFICATION);
                test.setPriority(Test.Priority.HIGH);

                GHNNotificationProbe.sendGHNTest(test);
            }
        };

        // Both subscriptions share one try, so if the lifecycle subscription throws, the resource
        // subscription is skipped, the error is only logged and run() returns normally.
        try {
            GHNContext.getContext().subscribeGHNEvents(
                    ghnManager,
                    new Events.GHNTopic[]{Events.GHNTopic.READY, Events.GHNTopic.SHUTDOWN});

            GHNContext.getContext().getGHN().subscribeResourceEvents(
                    new GHNResourceConsumer(GHNContext.getContext().getHostnameAndPort()),
                    new CYTATOResource.ResourceTopic[]{CYTATOResource.ResourceTopic.ADDSCOPE, CYTATOResource.ResourceTopic.REMOVESCOPE}
            );
        } catch (Exception e) {
            CYTATOLocalProducer.logger.error("Error subscribing to Local events", e);
        }
    }

    public void sendMessage(CYTATOMessage message) {

        // Every message is tagged with the single NOTIFICATION type name, whatever Test it
        // carries.
        ActiveMQClient.getSingleton().sendMessage(message, new String[]{Test.TestType.NOTIFICATION.name()});
    }

    /**
     * A new probe per call re-reads the origin name from the node context each time; the probe
     * that called run() is not reused.
     */
    public static void sendGHNTest(Test test) {
        GHNNotificationProbe probe = new GHNNotificationProbe();
        probe.sendMessageWithTest(test);
    }

    public static void sendGHNTest(Test test, CYTATOScope scope) {
        GHNNotificationProbe probe = new GHNNotificationProbe();
        probe.sendMessageWithTest(test, scope);
    }

    public static GHNMessage createGHNMessage(CYTATOScope scope) {
        return new GHNMessage(GHNContext.getContext().getHostnameAndPort(), scope);
    }

    public void sendMessageWithTest(Test test) {

        // One message per monitored scope, each with its own setTimeNow stamp and all sharing the
        // same Test object; an empty monitored set sends nothing.
        for (CYTATOScope scope : CYTATOLocalProducer.getMonitoredScope()) {
            GHNMessage<Test> message = new GHNMessage<Test>(ghnName, scope);
            message.setTest(test);
            message.setTimeNow();

            sendMessage(message);
        }
    }

    /**
     * Targets just the given scope, with no check that it is among the monitored scopes.
     */
    public void sendMessageWithTest(Test test, CYTATOScope scope) {

        GHNMessage<Test> message = new GHNMessage<Test>(ghnName, scope);
        message.setTest(test);
        message.setTimeNow();
        sendMessage(message);
    }
}
