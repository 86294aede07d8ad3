/*
 * UI tests of the main window: each test starts the program on preset tasks, drives it by clicks
 * and typing, then checks the task names, labels, total field and dialogs. saveAndReload also
 * closes and relaunches the program without clearing Preferences, so the second launch reads what
 * the Enregistrer button stored.
 */
package com.jaltenex.chrono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

/**
 * The main window: start, add, tick, totals, delete the done tasks, save and reload.
 */
class MainWindowTest extends ChronoTest {

    @Test
    void startListsSavedTasks() throws Exception {
        start(saved("Courrier", Duration.ofMinutes(90), false), saved("Rapport", Duration.ZERO, true));

        Stage stage = FxToolkit.toolkitContext().getRegisteredStage();
        assertTrue(stage.getTitle().startsWith("Chrono "));
        assertFalse(stage.getScene().getStylesheets().isEmpty());
        assertEquals(List.of("Courrier", "Rapport"), names());
        // 90 minutes shows hours and minutes only: "1h 30m".
        assertEquals("1h 30m", text("Courrier", "#taskDurationLabel"));
    }

    @Test
    void addTask() throws Exception {
        start(saved("Courrier", Duration.ZERO, false));

        clickOn("#taskNameField").write("Rapport");
        clickOn("Ajouter");
        // The second click must add nothing, so the list still holds just the two names.
        clickOn("Ajouter");
        assertEquals(List.of("Courrier", "Rapport"), names());
        // Without #autoStart a new task is added stopped.
        assertFalse(task("Rapport").running());

        clickOn("#taskNameField").write("Courrier");
        clickOn("Ajouter");
        assertEquals("La tâche 'Courrier' existe déjà.", lookup(".dialog-pane .content").queryLabeled().getText());
        answer(ButtonType.OK);
        assertEquals(List.of("Courrier", "Rapport"), names());

        clickOn(button("Courrier", "#startTaskButton"));
        clickOn("#autoStart");
        // eraseText(8) deletes the eight characters of "Courrier", which the rejected add left in
        // the field; with #autoStart on, Enter adds Réunion and starts it, and starting it stops
        // Courrier.
        clickOn("#taskNameField").eraseText(8).write("Réunion").type(KeyCode.ENTER);
        assertEquals(List.of("Courrier", "Rapport", "Réunion"), names());
        assertTrue(task("Réunion").running());
        assertFalse(task("Courrier").running());
    }

    @Test
    void runningTaskGainsOneSecondATick() throws Exception {
        // 3598 seconds shows "59m"; two one-second ticks bring it to 3600, shown "1h 0m", within
        // the five seconds allowed.
        start(saved("Courrier", Duration.ofMinutes(60).minusSeconds(2), false), saved("Rapport", Duration.ZERO, false));

        clickOn(button("Courrier", "#startTaskButton"));
        Label label = from(row("Courrier")).lookup("#taskDurationLabel").query();
        waitUntil(5, () -> label.getText().equals("1h 0m"));
        assertEquals(Duration.ZERO, task("Rapport").duration());
    }

    @Test
    void totals() throws Exception {
        start(saved("Courrier", Duration.ofSeconds(3723), false));
        Label total = lookup("#totalField").query();
        // 3723 seconds is 1 h 2 min 3 s.
        waitUntil(3, () -> total.getText().equals("1h 2m 3s"));

        clickOn("Reset");
        assertEquals("0s", total.getText());
        // After Reset the total shows "0s" and then returns to the full sum without any click.
        waitUntil(3, () -> total.getText().equals("1h 2m 3s"));

        clickOn("Suivre");
        clickOn("Reset");
        clickOn(button("Courrier", "#startTaskButton"));
        Thread.sleep(1500);
        // After Suivre and Reset, 1.5 seconds of Courrier running still leave "0s", so the total
        // does not update by itself.
        assertEquals("0s", total.getText());

        // Calculer refreshes it; the seconds have grown past 3723, so only the "1h 2m " prefix is
        // fixed.
        clickOn("Calculer");
        assertTrue(total.getText().startsWith("1h 2m "));
        assertTrue(task("Courrier").duration().getSeconds() > 3723);
    }

    @Test
    void deleteAllDone() throws Exception {
        start(saved("Courrier", Duration.ZERO, true), saved("Rapport", Duration.ZERO, false));

        clickOn("Supprimer les tâches terminées");
        // Cancel keeps the done task; OK removes it and leaves the unfinished one.
        answer(ButtonType.CANCEL);
        assertEquals(List.of("Courrier", "Rapport"), names());

        clickOn("Supprimer les tâches terminées");
        answer(ButtonType.OK);
        assertEquals(List.of("Rapport"), names());
    }

    @Test
    void saveAndReload() throws Exception {
        start();
        clickOn("#taskNameField").write("Courrier").type(KeyCode.ENTER);
        clickOn("#taskNameField").write("Rapport").type(KeyCode.ENTER);
        clickOn(button("Courrier", "#startTaskButton"));
        clickOn(button("Rapport", "#finishedButton"));
        waitUntil(5, () -> task("Courrier").duration().getSeconds() >= 1);
        clickOn("Enregistrer");
        // Reads the stored list directly; index 0 is Courrier, the first task added.
        long saved = new PersistenceService().load().get(0).duration().toMillis();
        FxToolkit.cleanupStages();

        FxToolkit.setupApplication(MainApp.class);
        assertEquals(List.of("Courrier", "Rapport"), names());
        assertEquals(saved, task("Courrier").duration().toMillis());
        // Courrier was running when saved but comes back stopped, with the same milliseconds.
        assertFalse(task("Courrier").running());
        assertTrue(task("Rapport").done());

        // 300 tasks take more than the 8192 characters of one Preferences value.
        interact(() -> IntStream.rangeClosed(1, 300).forEach(i -> tasks().add(new Task("Tâche " + i))));
        clickOn("Enregistrer");
        FxToolkit.cleanupStages();
        FxToolkit.setupApplication(MainApp.class);
        // 2 saved tasks plus 300 gives 302, and the name at index 301 shows the order survived.
        assertEquals(302, tasks().size());
        assertEquals("Tâche 300", tasks().get(301).name());
    }
}
