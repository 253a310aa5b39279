/*
 * A serializable report from a probe: a description, a kind, a result and a priority, each set on
 * its own and null until set. Only the description and priority can be read back, and those are
 * what the tests compare.
 */
package org.cytato.messaging.common.messages;

import java.io.Serializable;

/**
 * A test or notification result that a probe reports, carried by a GHNMessage or an RIMessage.
 */
public class Test implements Serializable {

    public enum TestType { NOTIFICATION, TEST }

    public enum Priority { LOW, HIGH }

    private String description;

    private TestType type;

    private String testResult;

    private Priority priority;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(TestType type) {
        this.type = type;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
