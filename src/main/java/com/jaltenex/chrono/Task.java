/*
 * Represents one timed task: a name, elapsed time in milliseconds held in a `LongProperty`, a
 * running flag and a done flag. The constructor binds `durationStringProperty` to the milliseconds
 * property, so every `duration(...)` or `reset` call refreshes its "Xh Ym" text for observers. The
 * static helpers format durations for the task list and the total label. `cleanUp` stops the task,
 * detaches `runningListener` and removes the property bindings.
 */
package com.jaltenex.chrono;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class Task {
    private String name;
    /**
     * Stored as milliseconds; `duration(Duration)` drops any sub-millisecond part through
     * `toMillis`.
     */
    private final LongProperty durationLongProperty = new SimpleLongProperty(0L);
    private final StringProperty durationStringProperty = new SimpleStringProperty();
    private final BooleanProperty running = new SimpleBooleanProperty();
    private boolean done;
    public ChangeListener<Boolean> runningListener;

    public Task(String name) {
        this.name = name;
        this.durationStringProperty.bind(
                Bindings.createStringBinding(
                        () -> Task.humanReadableDuration(this.duration()),
                        this.durationLongProperty));
    }

    public String name() {
        return name;
    }

    public void name(String name) {
        this.name = name;
    }

    public Duration duration() {
        return Duration.of(this.durationLongProperty.get(), ChronoUnit.MILLIS);
    }

    public synchronized void duration(Duration duration) {
        this.durationLongProperty.set(duration.toMillis());
    }

    public String humanReadableDuration() {
        return Task.humanReadableDuration(this.duration());
    }

    public void start() {
        this.running.set(true);
    }

    public void stop() {
        this.running.set(false);
    }

    public synchronized void reset() {
        this.durationLongProperty.set(0L);
    }

    public LongProperty durationLongProperty() {
        return durationLongProperty;
    }

    public StringProperty durationStringProperty() {
        return durationStringProperty;
    }

    public boolean running() {
        return running.get();
    }

    public BooleanProperty runningProperty() {
        return running;
    }

    public boolean done() {
        return done;
    }

    public void done(boolean done) {
        this.done = done;
    }

    public void cleanUp() {
        this.stop();
        this.runningProperty().removeListener(this.runningListener);
        this.durationStringProperty.unbind();
        this.durationLongProperty.unbind();
    }

    /**
     * Seconds are dropped: 2h 5m 30s gives `toHours` = 2, then 5 minutes remain, producing "2h
     * 5m". Under one hour the hour part is omitted, as in "45m".
     */
    public static String humanReadableDuration(Duration duration) {
        return (duration.toHours() > 0 ? duration.toHours() + "h " : "") + duration.minusHours(duration.toHours()).toMinutes() + "m";
    }

    /**
     * For 3,723,456 ms, truncation gives PT1H2M3S and `substring(2)` gives "1H2M3S". The regex
     * adds a space after each unit except the last, giving "1H 2M 3S", which is lowercased to "1h
     * 2m 3s". Zero gives "0s".
     */
    public static String humanReadableDurationSec(Duration duration) {
        return duration.truncatedTo(ChronoUnit.SECONDS).toString().substring(2).replaceAll("(\\d[HMS])(?!$)", "$1 ").toLowerCase();
    }

    @Override
    public String toString() {
        return name;
    }
}
