/* Stand-in for the hosting node's API: a consumer of the node's events, which does nothing unless overridden. */
package org.cytato.common.core.contexts.ghn;

public abstract class GHNConsumer {

    protected void onGHNReady(Events.GHNLifeTimeEvent event) {
    }

    protected void onGHNShutdown(Events.GHNLifeTimeEvent event) {
    }

    protected void onRIRegistration(Events.GHNRIRegistrationEvent event) {
    }

    /** Host side: hands this consumer an event of the topic. */
    public void deliver(Events.GHNTopic topic, Object payload) {
        switch (topic) {
            case READY:
                onGHNReady(new Events.GHNLifeTimeEvent());
                break;
            case SHUTDOWN:
                onGHNShutdown(new Events.GHNLifeTimeEvent());
                break;
            default:
                onRIRegistration(new Events.GHNRIRegistrationEvent(payload));
        }
    }
}
