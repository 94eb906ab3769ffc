// Stand-in for Huawei Mobile Services (not served here; see README).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
