package org.cytato.messaging.common.messages;

import org.cytato.common.core.scope.CYTATOScope;

/**
 * A GHNMessage about a running instance, which also carries the service's name and class.
 */
public class RIMessage<T> extends GHNMessage<T> {

    /**
     * Name and class stay null until set. The tests expect them to be the registered service's
     * name and class, such as Echo and Samples.
     */
    private String serviceName;

    private String serviceClass;

    public RIMessage(String ghnName, CYTATOScope scope) {
        super(ghnName, scope);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(String serviceClass) {
        this.serviceClass = serviceClass;
    }
}
