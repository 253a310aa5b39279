/* Stand-in for the hosting node's API: the base of the probes that the node loads and starts with run(). */
package org.cytato.common.core.monitoring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CYTATONotificationProbe {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    public abstract void run() throws Exception;

    public abstract void sendMessage(CYTATOMessage message);
}
