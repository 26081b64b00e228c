// Stand-in for the Huawei HMF tasks library (served by no registry here): a task that is
// already complete with a result, so each success listener is called as it is added.
package com.huawei.hmf.tasks;

public final class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        listener.onSuccess(result);
        return this;
    }

    /** This task never fails, so the listener is never called. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
