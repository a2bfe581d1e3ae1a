/*
 * Immutable holder pairing a job item's payload with an optional name and reference (type, id,
 * number). Instances come from of(), which sets only the payload, or from Builder, which can also
 * set the other fields. The constructor is protected, so subclasses can add to it. Unlike the
 * request classes, it is not Serializable.
 */
package org.zj2.lite.sdk.asynctask.vo;

import org.zj2.lite.common.CodeEnum;

@SuppressWarnings("all")
public class AsyncTaskJobItemData<D> {
    private final String jobItemName;
    private final Integer referenceType;
    private final String referenceId;
    private final String referenceNo;
    private final D data;

    /**
     * The name and the reference fields are all null; only data is set.
     */
    public static <D> AsyncTaskJobItemData<D> of(D data) {
        return new AsyncTaskJobItemData<>(null, null, null, null, data);
    }

    /**
     * Returns a builder with the payload already filled in, so only the optional fields remain to
     * be set.
     */
    public static <D> Builder<D> builder(D data) {
        return new Builder<D>().data(data);
    }

    public static <D> Builder<D> builder() {
        return new Builder<D>();
    }

    protected AsyncTaskJobItemData(String jobItemName, Integer referenceType, String referenceId, String referenceNo, D data) {
        this.jobItemName = jobItemName;
        this.referenceType = referenceType;
        this.referenceId = referenceId;
        this.referenceNo = referenceNo;
        this.data = data;
    }

    public String getJobItemName() {
        return jobItemName;
    }

    public Integer getReferenceType() {
        return referenceType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    public D getData() {
        return data;
    }

    public static class Builder<D> {
        private String jobItemName;
        private Integer referenceType;
        private String referenceId;
        private String referenceNo;
        private D data;

        /**
         * Private, so builders are created only through the outer class's static builder methods.
         */
        private Builder() {
        }

        public Builder<D> jobItemName(String jobItemName) {
            this.jobItemName = jobItemName;
            return this;
        }

        /**
         * A null enum becomes type 0, not null, while the Integer overload keeps a null as null.
         * So reference((CodeEnum<Integer>) null, id, no) gives referenceType 0, whereas
         * reference((Integer) null, id, no) gives null.
         */
        public Builder<D> reference(CodeEnum<Integer> referenceType, String referenceId, String referenceNo) {
            return this.reference(referenceType == null ? 0 : referenceType.getCode(), referenceId, referenceNo);
        }

        public Builder<D> reference(Integer referenceType, String referenceId, String referenceNo) {
            this.referenceType = referenceType;
            this.referenceId = referenceId;
            this.referenceNo = referenceNo;
            return this;
        }

        public Builder<D> data(D data) {
            this.data = data;
            return this;
        }

        /**
         * Each call builds a new instance from the builder's current values, and the builder is
         * not reset, so later builds repeat or extend the earlier settings.
         */
        public AsyncTaskJobItemData<D> build() {
            return new AsyncTaskJobItemData<>(jobItemName, referenceType, referenceId, referenceNo, data);
        }
    }
}
