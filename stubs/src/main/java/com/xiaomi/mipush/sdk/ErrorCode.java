// Stands in for MiPush's result codes (com.xiaomi.mipush.sdk.ErrorCode).
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
