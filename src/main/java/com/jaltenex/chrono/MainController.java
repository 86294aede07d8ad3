/*
 * Drives the main window as a Spring singleton that the FXML loader also uses as its controller.
 * `initialize` loads the saved tasks into the list view and binds the total label to
 * `totalDurationProperty`, held in milliseconds. Each second, `run` is called by Spring's
 * scheduler and posts work to the FX thread. That work adds one second to the first running task
 * and, while `suivre` is true, recomputes the sum of all task durations. The buttons add tasks,
 * reset or recompute the total, toggle tracking, remove done tasks and save. The `ExitEvent` sent
 * on window close also saves.
 */
package com.jaltenex.chrono;

import java.net.URL;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class MainController implements Initializable {

    @FXML
    private TextField taskNameField;
    @FXML
    private ListView<Task> taskListView;
    @FXML
    private Label totalField;
    @FXML
    private CheckBox autoStart;
    @Autowired
    private PersistenceService persistenceService;
    @Autowired
    private ApplicationContext applicationContext;
    private ResourceBundle rb;
    private final ObservableList<ObservableValue<String>> taskStrings = FXCollections.observableArrayList();
    /**
     * Sum of all task durations in milliseconds. `reset` zeroes it only until the next tick
     * recomputes it, unless `suivre` is false.
     */
    private final LongProperty totalDurationProperty = new SimpleLongProperty();
    /**
     * While true, every tick refreshes the total; the `suivre` button flips it.
     */
    private boolean suivre = true;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.rb = rb;
        this.taskListView.setCellFactory(listView -> new TaskListViewCell());
        // The label shows seconds: 3,723,000 ms is formatted as "1h 2m 3s".
        this.totalField.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    Duration duration = Duration.of(this.totalDurationProperty.get(), ChronoUnit.MILLIS);
                    return Task.humanReadableDurationSec(duration);
                }, totalDurationProperty));
        // `load` returns an empty list on first run or on unreadable data, leaving the view empty.
        this.taskListView.getItems().addAll(persistenceService.load());
        this.autoStart.setText("Démarrage");
    }

    @Scheduled(fixedRate = 1000)
    public void run() {
        // Only the first running task gains a second per tick; the list is read and changed
        // through runLater, on the FX thread that adds and removes its tasks.
        if(taskListView != null) {
            // timer running task
            Platform.runLater(() -> this.taskListView.getItems()
                    .stream()
                    .filter(Task::running)
                    .findFirst()
                    .ifPresent(
                            task -> task.duration(task.duration().plusSeconds(1))));

            // timer all tasks
            if (this.suivre)
                Platform.runLater(
                        () -> this.totalDurationProperty.set(
                                this.taskListView.getItems()
                                        .stream()
                                        .map(Task::duration)
                                        .reduce(0L,
                                                (sum, duration) -> sum + duration.toMillis(),
                                                Long::sum)));
            }
    }

    @FXML
    private void newTask(ActionEvent event) {
        String taskName = this.taskNameField.getText();
        // Only a completely empty name is ignored; a name made of spaces passes.
        if(taskName.isEmpty())
            return;

        // Names compare exactly and case-sensitively. A duplicate shows an error and keeps the
        // typed text in the field.
        this.taskListView.getItems().stream().filter(task -> task.name().equals(taskName)).findFirst().ifPresentOrElse(
                task -> {
                    Alert alert = new Alert(Alert.AlertType.ERROR, "La tâche '" + task + "' existe déjà.", ButtonType.OK);
                    alert.show();
                },
                () ->  {
                    Task task = new Task(taskName);
                    this.taskListView.getItems().add(task);
                    this.taskNameField.clear();
                    this.taskStrings.add(task.durationStringProperty());
                    // With auto-start checked, the new task starts and every other task is
                    // stopped, so it becomes the one the tick advances.
                    if(this.autoStart.isSelected()) {
                        task.start();
                        stopAllBut(task);
                    }
                }
        );
    }

    private void stopAllBut(Task taskNotToStop) {
        // `Task` does not override `equals`, so only this exact instance is left running.
        this.taskListView.getItems().stream().filter(task -> ! task.equals(taskNotToStop)).forEach(Task::stop);
    }

    @FXML
    private void reset(ActionEvent event) {
        this.totalDurationProperty.set(0L);
    }

    @FXML
    private void calculer(ActionEvent event) {
        // Computes the same sum as the tick, on demand, which updates the label while tracking is
        // off. An empty list gives 0.
        this.totalDurationProperty.set(
                this.taskListView.getItems().stream()
                        .map(Task::duration)
                        .reduce(0L, (sum, duration) -> sum + duration.toMillis(), Long::sum));
    }

    @FXML
    private void suivre(ActionEvent event) {
        this.suivre = ! this.suivre;
    }

    @FXML
    private void deleteAllDone(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Supprimer les tâches terminées ?", ButtonType.OK, ButtonType.CANCEL);
        // `showAndWait` blocks until the dialog closes; only OK removes the tasks whose done flag
        // is set.
        alert.showAndWait().ifPresent(buttonType -> {
            if(buttonType == ButtonType.OK)
                this.taskListView.getItems().removeIf(Task::done);
        });
    }

    @FXML
    private void save(ActionEvent event) {
        persistenceService.save(this.taskListView.getItems());
    }

    /**
     * Spring calls this when `MainApp` publishes `ExitEvent` on window close; it saves exactly as
     * the save button does.
     */
    @EventListener
    public void exit(ExitEvent event) {
        persistenceService.save(this.taskListView.getItems());
    }
}
