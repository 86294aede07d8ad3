/*
 * Holds the JSON form of a task used by `PersistenceService`: name, duration in milliseconds and
 * done flag. The accessors have no get/set prefixes, so the annotations map them to the JSON keys
 * name, duration and done. The no-argument constructor lets Jackson create an instance before
 * calling those setters.
 */
package com.jaltenex.chrono;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

public class TaskEntity {
    private String name;
    private long duration;
    private boolean done;

    public TaskEntity() {
    }

    public TaskEntity(String name, long duration, boolean done) {
        this.name = name;
        this.duration = duration;
        this.done = done;
    }

    @JsonProperty("name")
    public String name() {
        return name;
    }

    @JsonSetter("name")
    public void name(String name) {
        this.name = name;
    }

    @JsonProperty("duration")
    public long duration() {
        return duration;
    }

    @JsonSetter("duration")
    public void duration(long duration) {
        this.duration = duration;
    }

    @JsonProperty("done")
    public boolean done() {
        return done;
    }

    @JsonSetter("done")
    public void done(boolean done) {
        this.done = done;
    }

    @Override
    public String toString() {
        return name;
    }
}
