// Stand-in for the Huawei HMF tasks library (served by no registry here): receives a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
