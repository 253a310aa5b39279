/* Stand-in for the hosting node's API: a service hosted on the node, with its running instance. */
package org.cytato.common.core.contexts;

import org.cytato.common.core.resources.CYTATOResource;

public class CYTATOServiceContext {

    private final String name;

    private final String serviceClass;

    private final CYTATOResource instance = new CYTATOResource();

    public CYTATOServiceContext(String name, String serviceClass) {
        this.name = name;
        this.serviceClass = serviceClass;
    }

    public String getName() {
        return name;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public CYTATOResource getInstance() {
        return instance;
    }
}
