/*
 * Carries one request's outcome from DataLoader to the parsers and then to the UI. The loader sets
 * rawData, and a parser fills status, message and data. status starts at 0, so a Result that
 * nobody parsed reads as a failure.
 */
package com.fanzhou.loader;

/**
 * One request's outcome: the raw response text as the loader got it (null when the request
 * failed), and the status (1 = success), message and data a parser reads from it.
 */
public class Result {

    private String rawData;
    private int status;
    private String message;
    /**
     * Typed as Object so one class serves every reply; readers cast it to what the parser was
     * given, for example ListData after parseList.
     */
    private Object data;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
