/*
 * Base for the UI tests. start stores the given tasks as one JSON string under the "tasks" key of
 * the user root Preferences node, then launches MainApp on the TestFX primary stage. closeWindows
 * closes every stage after each test. The query helpers read the running window, so they work only
 * after start. They find the task list, a task's row cell by name, nodes inside that row and the
 * buttons of an open dialog.
 */
package com.jaltenex.chrono;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.AfterEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the real program as it starts itself, on tasks saved before the start, and finds its rows.
 */
abstract class ChronoTest extends FxRobot {

    void start(TaskEntity... saved) throws Exception {
        // Removes this node's own keys, not those of child nodes, so values left by an earlier
        // test do not reach the program at start.
        Preferences.userRoot().clear();
        // With no tasks this writes an empty JSON array. A string longer than
        // Preferences.MAX_VALUE_LENGTH (8192 characters) makes put throw IllegalArgumentException.
        Preferences.userRoot().put("tasks", new ObjectMapper().writeValueAsString(List.of(saved)));
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(MainApp.class);
    }

    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    static TaskEntity saved(String name, Duration duration, boolean done) {
        return new TaskEntity(name, duration.toMillis(), done);
    }

    List<Task> tasks() {
        // This is the ListView's own items list, so changing it changes the window; change it only
        // on the FX thread, as saveAndReload does through interact.
        return lookup("#taskListView").<ListView<Task>>query().getItems();
    }

    Task task(String name) {
        return tasks().stream().filter(task -> task.name().equals(name)).findFirst().orElseThrow();
    }

    List<String> names() {
        return tasks().stream().map(Task::name).toList();
    }

    TaskListViewCell row(String name) {
        // Only cells the ListView has created are searched, and empty ones are skipped; a task
        // with no filled cell makes orElseThrow throw NoSuchElementException.
        return lookup(".list-cell").<TaskListViewCell>queryAll().stream()
                .filter(cell -> !cell.isEmpty() && cell.getItem().name().equals(name)).findFirst().orElseThrow();
    }

    /** A button of the task's row, by fx:id ("#resetButton") or by its text. */
    Button button(String name, String query) {
        // Searches inside the row only, so the same fx:id in other rows is never matched.
        return from(row(name)).lookup(query).queryButton();
    }

    String text(String name, String query) {
        return from(row(name)).lookup(query).queryLabeled().getText();
    }

    /** Clicks the button of the open alert. */
    void answer(ButtonType buttonType) {
        clickOn(lookup(".dialog-pane").queryAs(DialogPane.class).lookupButton(buttonType));
    }

    void waitUntil(int seconds, Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(seconds, TimeUnit.SECONDS, condition);
    }
}
