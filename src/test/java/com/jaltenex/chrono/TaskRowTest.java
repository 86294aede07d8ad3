/*
 * UI tests of a single task row: the start, finish, reset, settings and Supprimer buttons, the
 * style classes that mark a row's state, the edit dialog, and reordering by drag and drop. Each
 * test starts the program on preset tasks and acts on one row found by task name. It then checks
 * the Task objects in the list as well as the labels and classes the row shows.
 */
package com.jaltenex.chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.Test;

/**
 * A task's row and its edit dialog.
 */
class TaskRowTest extends ChronoTest {

    private List<String> paneStyles(String name) {
        // These are the style classes of the row's #taskPane, where task-running and task-finished
        // mark its state.
        return from(row(name)).lookup("#taskPane").query().getStyleClass();
    }

    @Test
    void startStopsEveryOther() throws Exception {
        start(saved("Courrier", Duration.ZERO, false), saved("Rapport", Duration.ZERO, false));

        clickOn(button("Courrier", "#startTaskButton"));
        assertTrue(task("Courrier").running());
        assertTrue(button("Courrier", "#startTaskButton").getStyleClass().contains("playing"));
        assertTrue(paneStyles("Courrier").contains("task-running"));

        // Starting Rapport stops Courrier, whose button swaps playing for stopped and whose pane
        // drops task-running.
        clickOn(button("Rapport", "#startTaskButton"));
        assertTrue(task("Rapport").running());
        assertFalse(task("Courrier").running());
        assertTrue(button("Courrier", "#startTaskButton").getStyleClass().contains("stopped"));
        assertFalse(button("Courrier", "#startTaskButton").getStyleClass().contains("playing"));
        assertFalse(paneStyles("Courrier").contains("task-running"));

        // A second click on the running task's button stops it.
        clickOn(button("Rapport", "#startTaskButton"));
        assertFalse(task("Rapport").running());
    }

    @Test
    void stoppingTaskScrolledOutOfViewLeavesRowsAlone() throws Exception {
        // 25 rows need scrolling, so not every row has a cell at once.
        start(IntStream.rangeClosed(1, 25).mapToObj(i -> saved("T" + i, Duration.ZERO, false)).toArray(TaskEntity[]::new));
        clickOn(button("T1", "#startTaskButton"));
        // Index 24 is T25, the last task; T1, still running, scrolls out of view and its cell can
        // be reused for another task.
        interact(() -> lookup("#taskListView").<ListView<Task>>query().scrollTo(24));

        clickOn(button("T25", "#startTaskButton"));
        // Starting T25 stops T1; every visible filled cell must still show its own task's name,
        // not the stopped one's.
        for (TaskListViewCell cell : lookup(".list-cell").<TaskListViewCell>queryAll()) {
            if (!cell.isEmpty() && cell.isVisible()) {
                assertEquals(cell.getItem().name(), from(cell).lookup("#taskNameLabel").queryLabeled().getText());
            }
        }
    }

    @Test
    void resetAfterConfirmation() throws Exception {
        start(saved("Courrier", Duration.ofMinutes(75), false));

        clickOn(button("Courrier", "#resetButton"));
        answer(ButtonType.CANCEL);
        // Cancel on the confirmation leaves the 75 minutes as they were.
        assertEquals(Duration.ofMinutes(75), task("Courrier").duration());

        clickOn(button("Courrier", "#resetButton"));
        answer(ButtonType.OK);
        assertEquals(Duration.ZERO, task("Courrier").duration());
        // A zero duration shows "0m".
        assertEquals("0m", text("Courrier", "#taskDurationLabel"));
    }

    @Test
    void finishAndReopen() throws Exception {
        start(saved("Courrier", Duration.ZERO, false));
        // Started first so the test can check that finishing also stops it.
        clickOn(button("Courrier", "#startTaskButton"));

        clickOn(button("Courrier", "#finishedButton"));
        assertTrue(task("Courrier").done());
        assertFalse(task("Courrier").running());
        // A finished task's start, reset and settings buttons are disabled.
        assertTrue(button("Courrier", "#startTaskButton").isDisabled());
        assertTrue(button("Courrier", "#resetButton").isDisabled());
        assertTrue(button("Courrier", "#settingsButton").isDisabled());
        assertTrue(paneStyles("Courrier").contains("task-finished"));

        // A second click reopens the task and enables its start button again.
        clickOn(button("Courrier", "#finishedButton"));
        assertFalse(task("Courrier").done());
        assertFalse(button("Courrier", "#startTaskButton").isDisabled());
        assertFalse(paneStyles("Courrier").contains("task-finished"));
    }

    @Test
    void editRenamesAndShiftsDuration() throws Exception {
        start(saved("Courrier", Duration.ofMinutes(75), false));

        clickOn(button("Courrier", "#settingsButton"));
        assertEquals("Courrier", lookup("#nameField").queryTextInputControl().getText());
        assertEquals("1h 15m", lookup("#durationField").queryTextInputControl().getText());
        // Double-clicking selects the one word "Courrier", so writing replaces it.
        doubleClickOn("#nameField").write("Dossier");
        clickOn("#hourField .increment-arrow-button");
        // 75 minutes, plus one hour from the hour arrow, minus 45 typed minutes gives 90, shown
        // "1h 30m".
        doubleClickOn("#minuteField .text-field").write("-45");
        // Moves focus out of the minute field so the typed value is taken in before the duration
        // is read.
        clickOn("#nameField");
        assertEquals("1h 30m", lookup("#durationField").queryTextInputControl().getText());
        clickOn("OK");

        assertEquals("Dossier", task("Dossier").name());
        assertEquals(Duration.ofMinutes(90), task("Dossier").duration());
        assertEquals("Dossier", text("Dossier", "#taskNameLabel"));
        assertEquals("1h 30m", text("Dossier", "#taskDurationLabel"));
    }

    @Test
    void editIgnoresNegativeDurationAndCancelKeepsTask() throws Exception {
        start(saved("Courrier", Duration.ofMinutes(30), false));

        clickOn(button("Courrier", "#settingsButton"));
        // Taking an hour from 30 minutes would go below zero, so the duration stays "30m" and OK
        // keeps it.
        clickOn("#hourField .decrement-arrow-button");
        assertEquals("30m", lookup("#durationField").queryTextInputControl().getText());
        clickOn("OK");
        assertEquals(Duration.ofMinutes(30), task("Courrier").duration());

        clickOn(button("Courrier", "#settingsButton"));
        doubleClickOn("#nameField").write("Dossier");
        clickOn("#hourField .increment-arrow-button");
        // Annuler drops both the new name and the added hour.
        clickOn("Annuler");
        assertEquals(List.of("Courrier"), names());
        assertEquals(Duration.ofMinutes(30), task("Courrier").duration());
    }

    @Test
    void deleteAfterConfirmation() throws Exception {
        start(saved("Courrier", Duration.ZERO, false), saved("Rapport", Duration.ZERO, false));

        // The button is found by its text rather than by an fx:id.
        clickOn(button("Courrier", "Supprimer"));
        answer(ButtonType.CANCEL);
        assertEquals(List.of("Courrier", "Rapport"), names());

        clickOn(button("Courrier", "Supprimer"));
        answer(ButtonType.OK);
        assertEquals(List.of("Rapport"), names());
    }

    @Test
    void dragMovesTaskToTargetPlace() throws Exception {
        start(saved("A", Duration.ZERO, false), saved("B", Duration.ZERO, false), saved("C", Duration.ZERO, false),
                saved("D", Duration.ZERO, false), saved("E", Duration.ZERO, false));

        // The dragged task takes the target's index: B moves from index 1 onto D at 3, giving A,
        // C, D, B, E. Then D moves from 2 onto C at 1, giving A, D, C, B, E.
        drag(from(row("B")).lookup("#taskNameLabel").<Node>query(), MouseButton.PRIMARY).dropTo(row("D"));
        assertEquals(List.of("A", "C", "D", "B", "E"), names());

        drag(from(row("D")).lookup("#taskNameLabel").<Node>query(), MouseButton.PRIMARY).dropTo(row("C"));
        assertEquals(List.of("A", "D", "C", "B", "E"), names());
    }
}
