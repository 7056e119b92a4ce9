/* Stand-in for the qing_dw service's response envelope. */
package com.kingdee.bos.qing.openapi.dw;

public class ApiResponse<T> {

    private final int code;
    private final String message;
    private final T data;

    public ApiResponse(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public enum ApiCode {
        SUCCESS(0), ERROR(500);

        private final int code;

        ApiCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
