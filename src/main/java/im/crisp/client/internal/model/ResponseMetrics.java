// Stands in for the part of the Crisp chat SDK that is missing here: the response metrics of a session.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Zero when the "mean" key is absent from the answer.
 */
public final class ResponseMetrics implements Serializable {
    @SerializedName("mean")
    private long mean;

    /** The mean response time, in milliseconds. */
    public long getValue() { return mean; }
}
