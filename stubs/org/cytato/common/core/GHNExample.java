/*
 * Example of the hosting node's part, beside its stand-in: loads and starts the two probes, then
 * plays a node's life on the scope expressions given as arguments.
 */
package org.cytato.common.core;

import java.util.Arrays;

import org.cytato.common.core.contexts.CYTATOServiceContext;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.contexts.ghn.Events.GHNTopic;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.messaging.monitoring.probes.ghn.GHNNotificationProbe;
import org.cytato.messaging.monitoring.probes.ri.RINotificationProbe;

public class GHNExample {

    public static void main(String[] args) throws Exception {
        new GHNNotificationProbe().run();
        new RINotificationProbe().run();
        GHNContext node = GHNContext.getContext();
        CYTATOScope[] scopes = Arrays.stream(args).map(CYTATOScope::new).toArray(CYTATOScope[]::new);
        node.getGHN().addScope(scopes);
        node.raise(GHNTopic.READY, null);
        CYTATOServiceContext service = new CYTATOServiceContext("Echo", "Samples");
        node.raise(GHNTopic.RIREGISTRATION, service);
        service.getInstance().addScope(scopes);
        service.getInstance().removeScope(scopes);
        node.getGHN().removeScope(scopes);
        node.raise(GHNTopic.SHUTDOWN, null);
        // The client's broker connections stay open for the node's life, which ends here.
        System.exit(0);
    }
}
