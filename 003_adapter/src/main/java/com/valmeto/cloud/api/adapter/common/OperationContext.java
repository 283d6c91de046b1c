package com.valmeto.cloud.api.adapter.common;

//TODO : See if this can be used for a generic log level based on the current operation

/**
 * The operation which is currently being executed  by an adapter,
 * during the whole life cycle of a IntegrationCloudAdapter.
 * The operation may be a read/write or transform or midstream write (during
 * transformation, for e.g. ldst, unconnected lookup)
 * <p>These definitions could be linked to tracing and debug levels. For e.g. Error scenarios can have WARN level
 * messages, whereas regular end user can have ERROR/INFO level messages.</p>
 */
public enum OperationContext {
	READ("read"),
	WRITE("write"),
	TRANSFORM("transform"),
	MIDSTREAMWRITE("midstreamwrite");
    /**
     * This lowercase label differs from the built-in name(), which returns the constant, e.g.
     * MIDSTREAMWRITE rather than midstreamwrite.
     */
    private final String name;
    private OperationContext(String name) {
        this.name = name;
    }
}
