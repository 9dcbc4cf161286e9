/*
 * Keeps the JSON as a raw string; whoever receives the event has to parse it.
 */
package com.elnoren.mobile.fanya.model;

/**
 * Posted on EventBus when a student's points change elsewhere; data is JSON with "uid" and
 * "integral" (the new total).
 */
public class StudentIntegralEvent {

    public String data;

    public StudentIntegralEvent(String data) {
        this.data = data;
    }
}
