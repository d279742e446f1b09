package com.taldario.androidegret;

/**
 * Result of a platform or SDK call. The meaning of code is set by each caller; 0 is success.
 */
public interface SDKCallback<T> {
    void callback(int code, T data);
}
