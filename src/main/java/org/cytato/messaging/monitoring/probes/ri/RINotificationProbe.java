/*
 * Publishes notifications when scopes are added to or removed from a running instance hosted on
 * this node. run() listens for instance registrations on the node context, and each registration
 * subscribes a new RIResourceConsumer, carrying that instance's service name and class, to the
 * instance's ADDSCOPE and REMOVESCOPE events. The consumer builds a NOTIFICATION Test per scope,
 * wraps it in RIMessages that originate from this node's hostname and port, and sends each through
 * a fresh probe to the ActiveMQClient singleton. Unlike the node probe, it never calls
 * CYTATOLocalProducer.addScope or removeScope.
 */
package org.cytato.messaging.monitoring.probes.ri;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.contexts.ghn.Events;
import org.cytato.common.core.contexts.ghn.GHNConsumer;
import org.cytato.common.core.monitoring.CYTATOMessage;
import org.cytato.common.core.monitoring.CYTATONotificationProbe;
import org.cytato.common.core.resources.CYTATOResource;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.messaging.common.messages.RIMessage;
import org.cytato.messaging.common.messages.Test;
import org.cytato.messaging.common.producer.ActiveMQClient;
import org.cytato.messaging.common.producer.CYTATOLocalProducer;

public class RINotificationProbe extends CYTATONotificationProbe {

    /**
     * One consumer per registered instance; the service name and class it holds are copied onto
     * every message it sends to identify the instance whose scopes changed.
     */
    private class RIResourceConsumer extends CYTATOResource.ResourceConsumer {

        String serviceName;

        String serviceClass;


        RIResourceConsumer(String serviceName, String serviceClass) {
            this.serviceClass = serviceClass;
            this.serviceName = serviceName;
        }

        protected void onAddScope(CYTATOResource.AddScopeEvent event) {
            CYTATOScope[] scopes = (CYTATOScope[]) event.getPayload();
            for (CYTATOScope scope : scopes) {
                CYTATOLocalProducer.logger.debug("Added Scope " + scope.toString() + " to RI");
                Test test = new Test();
                test.setDescription("Added Scope " + scope.toString() + " to RI");
                test.setType(Test.TestType.NOTIFICATION);
                test.setTestResult(scope.toString());

                // LOW when checkStartScope accepts the scope, HIGH otherwise; removals below are
                // always HIGH.
                if (CYTATOLocalProducer.checkStartScope(scope)) {
                    test.setPriority(Test.Priority.LOW);
                } else {
                    test.setPriority(Test.Priority.HIGH);
                }

                // The try wraps the whole broadcast, so a failure on one monitored scope skips the
                // remaining sends for this added scope, while the outer loop still goes on with
                // the next added scope.
                try {
                    for (CYTATOScope globalScope : CYTATOLocalProducer.getMonitoredScope()) {
                        // Each message gets a fresh hostname-and-port read and its own timestamp,
                        // while all of them share the same Test object.
                        RIMessage<Test> message = createRIMessage(globalScope);
                        message.setServiceName(serviceName);
                        message.setServiceClass(serviceClass);
                        message.setTest(test);
                        message.setTimeNow();
                        sendRIMessage(message);
                    }
                } catch (Exception e) {
                    RINotificationProbe.this.logger.error("Error sending message to broker", e);
                }
            }
        }

        /**
         * Sends to all monitored scopes and then to the removed scope itself, so a removed scope
         * that is also monitored receives the notice twice.
         */
        protected void onRemoveScope(CYTATOResource.RemoveScopeEvent event) {
            CYTATOScope[] scopes = (CYTATOScope[]) event.getPayload();
            for (CYTATOScope scope : scopes) {
                CYTATOLocalProducer.logger.debug("Removed Scope " + scope + " from RI");
                Test test = new Test();
                test.setDescription("Removed Scope " + scope + " from RI");
                test.setType(Test.TestType.NOTIFICATION);
                test.setTestResult(scope.toString());
                test.setPriority(Test.Priority.HIGH);
                try {
                    for (CYTATOScope globalScope : CYTATOLocalProducer.getMonitoredScope()) {
                        RIMessage<Test> message = createRIMessage(globalScope);
                        message.setServiceName(serviceName);
                        message.setServiceClass(serviceClass);
                        message.setTest(test);
                        message.setTimeNow();
                        sendRIMessage(message);
                    }

                    // Reached only if every monitored-scope send succeeded, since an exception
                    // above jumps straight to the catch.
                    RIMessage<Test> message = createRIMessage(scope);
                    message.setServiceName(serviceName);
                    message.setServiceClass(serviceClass);
                    message.setTest(test);
                    message.setTimeNow();
                    sendRIMessage(message);


                } catch (Exception e) {
                    RINotificationProbe.this.logger.error("Error sending message to broker", e);
                }
            }
        }
    }

    public void run() throws Exception {
        GHNConsumer ghnManager = new GHNConsumer() {

            // The payload is cast to CYTATOServiceContext. Each registration event adds a new
            // consumer on that instance's resource.
            protected void onRIRegistration(Events.GHNRIRegistrationEvent event) {
                try {
                    ((CYTATOServiceContext) event.getPayload()).getInstance().subscribeResourceEvents(
                            new RIResourceConsumer(((CYTATOServiceContext) event.getPayload()).getName(),
                                    ((CYTATOServiceContext) event.getPayload()).getServiceClass()),
                            new CYTATOResource.ResourceTopic[]{CYTATOResource.ResourceTopic.ADDSCOPE, CYTATOResource.ResourceTopic.REMOVESCOPE}
                    );
                } catch (Exception e) {
                    CYTATOLocalProducer.logger.error("Error sending message to broker", e);
                }
            }
        };
        try {
            // A failed subscription is logged and run() returns normally, leaving the probe with
            // no consumers.
            GHNContext.getContext().subscribeGHNEvents(ghnManager, new Events.GHNTopic[]{Events.GHNTopic.RIREGISTRATION});
        } catch (Exception e) {
            logger.error("Error Subscribing to GHN events", e);
        }
    }

    /**
     * Creates a throwaway probe per message so static callers can reach the instance sendMessage.
     */
    public static void sendRIMessage(RIMessage message) {
        RINotificationProbe probe = new RINotificationProbe();
        probe.sendMessage(message);
    }

    /**
     * Reads hostname and port on each call; the message has no service data, Test or time until
     * the caller sets them.
     */
    private static RIMessage<Test> createRIMessage(CYTATOScope scope) {
        return new RIMessage<Test>(GHNContext.getContext().getHostnameAndPort(), scope);
    }

    @Override
    public void sendMessage(CYTATOMessage message) {
        // Tags messages with the NOTIFICATION type name, as the Test payloads built above carry.
        ActiveMQClient.getSingleton().sendMessage(message, new String[]{Test.TestType.NOTIFICATION.name()});
    }
}
