/*
 * Matches the server's reply envelope: result, errorMsg and a typed data payload. data has a
 * getter but no setter in this class.
 */
package com.fanzhou.to;

/**
 * A server reply: result 1 on success, else 0 with errorMsg.
 */
public class TData<T> {

    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getData() {
        return data;
    }
}
