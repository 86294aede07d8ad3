/*
 * Lets the user edit one task's name and duration in a dialog. `task(...)` must be called before
 * the FXML loader runs `initialize`, which reads the task, and `stage(...)` must be called before
 * `ok` or `cancel` closes the window. The hour and minute spinners hold offsets added to the
 * task's current duration. Each spinner change recomputes the total, stores it in `duration` and
 * shows it in `durationField`. `ok` reapplies both offsets to the task's duration at that moment,
 * then writes the name and duration back; `cancel` closes without writing anything.
 */
package com.jaltenex.chrono;

import java.net.URL;
import java.time.Duration;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class EditTaskController implements Initializable {
    private Task task;
    private Stage stage;

    @FXML
    private TextField nameField;
    @FXML
    private TextField durationField;
    @FXML
    private Spinner<Integer> hourField;

    @FXML
    private Spinner<Integer> minuteField;
    private Duration duration;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        nameField.setText(task.name());
        duration = task.duration();
        durationField.setText(task.humanReadableDuration());
        // The bounds are ±`Integer.MAX_VALUE`, so offsets may be negative, for example to shorten
        // a task. A task at 1h 30m with hours -1 and minutes -20 gives 90 - 60 - 20 = 10m.
        hourField.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(-Integer.MAX_VALUE, Integer.MAX_VALUE, 0));
        hourField.valueProperty().addListener((obs, oldValue, newValue) -> {
            Duration newDuration = task.duration().plusHours(newValue);
            newDuration = newDuration.plusMinutes(minuteField.getValue());
            updateDuration(newDuration);
        });
        minuteField.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(-Integer.MAX_VALUE, Integer.MAX_VALUE, 0));
        minuteField.valueProperty().addListener((obs, oldValue, newValue) -> {
            Duration newDuration = task.duration().plusMinutes(newValue);
            newDuration = newDuration.plusHours(hourField.getValue());
            updateDuration(newDuration);
        });
    }

    /**
     * A negative total is ignored, so `duration` and the displayed text keep the last non-negative
     * value.
     */
    private void updateDuration(Duration aDuration) {
        if(! aDuration.isNegative()) {
            duration=aDuration;
            durationField.setText(Task.humanReadableDuration(duration));
        }
    }

    public void task(Task task) {
        this.task = task;
    }

    @FXML
    private void ok(ActionEvent event) {
        // The offsets go on the duration as it is now, so time a running task gained while the
        // dialog was open is kept.
        updateDuration(task.duration().plusHours(hourField.getValue()).plusMinutes(minuteField.getValue()));
        task.name(nameField.getText());
        task.duration(duration);
        stage.close();
    }

    @FXML
    void cancel(ActionEvent event) {
        stage.close();
    }

    public void stage(Stage stage) {
        this.stage=stage;
    }
}
