// Stand-in for the Huawei HMF tasks library (served by no registry here): receives a task's
// failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
