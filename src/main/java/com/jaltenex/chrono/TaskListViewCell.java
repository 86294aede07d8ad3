/*
 * Shows one Task as a list row loaded from an FXML layout, with this cell acting as the controller
 * for that layout's buttons. updateItem fills the labels and binds the duration text. It also adds
 * a listener on the task's running property that calls update to restyle the row. The drag
 * handlers reorder the list: the dragged task's name goes on the dragboard, and on drop the first
 * task with that name is moved to the target's index. The button handlers start, stop, reset,
 * finish, delete or edit the shown task, and starting a task stops every other task in the list.
 */
package com.jaltenex.chrono;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class TaskListViewCell extends ListCell<Task> {

    @FXML
    private Label taskNameLabel;
    @FXML
    private Label taskDurationLabel;
    @FXML
    private Pane taskPane;
    @FXML
    private Button startTaskButton;
    @FXML
    private Button resetButton;
    @FXML
    private Button finishedButton;
    @FXML
    private Button settingsButton;
    private EventHandler<MouseEvent> mouseMoveEventHandler;

    public TaskListViewCell() {

        try {
            // setController(this) must come before load so the @FXML fields and handlers bind to
            // this instance; a load failure is only printed and leaves those fields null.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/ListCell.fxml"));
            fxmlLoader.setController(this);
            fxmlLoader.load();
            setOnDragDetected((MouseEvent event) -> {
                // An empty cell cannot start a drag.
                if (getItem() == null) {
                    return;
                }

                Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);

                ClipboardContent content = new ClipboardContent();
                // Only the name travels on the dragboard, so the drop side finds the task by name,
                // and with duplicate names the first match in the list is moved.
                content.putString(getItem().name());
                dragboard.setContent(content);

                event.consume();
            });

            setOnDragOver((DragEvent event) -> {
                // Drops are accepted only from another cell carrying a string; the same test dims
                // the hovered target to 0.3 opacity and restores it on exit.
                if (event.getGestureSource() != this
                        && event.getDragboard().hasString()) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }

                event.consume();
            });

            setOnDragEntered((DragEvent event) -> {
                if (event.getGestureSource() != this
                        && event.getDragboard().hasString()) {
                    setOpacity(0.3);
                }
            });

            setOnDragExited((DragEvent event) -> {
                if (event.getGestureSource() != this
                        && event.getDragboard().hasString()) {
                    setOpacity(1);
                }
            });

            setOnDragDropped((DragEvent event) -> {

                // A drop on an empty cell returns before setDropCompleted, so the drop is not
                // marked completed.
                if (getItem() == null) {
                    return;
                }

                Dragboard dragboard = event.getDragboard();
                // A holder object lets the lambda below record success, because a lambda can only
                // capture effectively final locals.
                AtomicBoolean success = new AtomicBoolean();
                if (dragboard.hasString()) {
                    ObservableList<Task> items = getListView().getItems();
                    items.stream().filter((task) -> (task.name().equals(dragboard.getString()))).findFirst().ifPresent((taskToMove) -> {
                        // thisIdx is read before the removal. In [A,B,C,D], dropping B on D
                        // removes index 1 and inserts at 3, giving [A,C,D,B], after the target;
                        // dropping D on B gives [A,D,B,C], before it.
                        int draggedIdx = items.indexOf(taskToMove);
                        int thisIdx = items.indexOf(getItem());
                        items.remove(draggedIdx);
                        items.add(thisIdx, taskToMove);
                        success.set(true);
                    });
                }
                event.setDropCompleted(success.get());

                event.consume();
            });

            setOnDragDone((DragEvent event) -> {
                event.consume();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateItem(Task task, boolean empty) {
        super.updateItem(task, empty);

        if (mouseMoveEventHandler != null) {
            removeEventHandler(MouseEvent.MOUSE_MOVED, mouseMoveEventHandler);
            mouseMoveEventHandler = null;
        }

        // If this task was shown before, in this cell or another, its old listener is detached
        // here so that re-showing it does not stack listeners.
        if (task != null && task.runningListener != null) {
            task.runningProperty().removeListener(task.runningListener);
            task.runningListener = null;
        }

        if (empty || task == null) {
            setText(null);
            setGraphic(null);
        } else {
            startTaskButton.setContentDisplay(ContentDisplay.LEFT);
            taskNameLabel.setText(task.toString());
            // The label must be unbound before setText, because setting a bound property throws;
            // it is then rebound to this task's duration string.
            taskDurationLabel.textProperty().unbind();
            taskDurationLabel.setText(task.humanReadableDuration());
            taskDurationLabel.textProperty().bind(task.durationStringProperty());
            // A reused cell may still carry finished or running styles and disabled buttons from
            // its last item, so all are reset before update applies this task's state.
            taskNameLabel.getStyleClass().clear();
            taskNameLabel.getStyleClass().add("label");
            taskPane.getStyleClass().clear();
            startTaskButton.setDisable(false);
            resetButton.setDisable(false);
            finishedButton.setDisable(false);
            settingsButton.setDisable(false);

            // the listener is kept on the task so it can be removed when the task is shown again;
            // once this cell is reused for another task, it no longer touches the cell
            task.runningListener = (observable, oldValue, running) -> {
                if (getItem() == task) {
                    update(task);
                }
            };
            task.runningProperty().addListener(task.runningListener);
            update(task);
            setText(null);

            setGraphic(taskPane);
        }
    }

    private void update(Task task) {
        taskNameLabel.setText(task.name());
        // Done takes precedence over running when choosing the row's look.
        if (task.done()) {
            setDone(true);
        } else if (task.running()) {
            // A running task swaps the button's stopped class for playing and marks pane and name
            // as running; the else branch reverses this.
            startTaskButton.getStyleClass().removeIf(clazz -> clazz.equals("stopped"));
            startTaskButton.getStyleClass().add("playing");
            taskPane.getStyleClass().add("task-running");
            taskNameLabel.getStyleClass().add("task-running");
        } else {
            startTaskButton.getStyleClass().removeIf(clazz -> clazz.equals("playing"));
            startTaskButton.getStyleClass().add("stopped");
            taskPane.getStyleClass().removeIf(clazz -> clazz.equals("task-running"));
            taskNameLabel.getStyleClass().removeIf(clazz -> clazz.equals("task-running"));
        }
    }

    @FXML
    private void start(ActionEvent event) {
        Task task = getItem();
        // The button toggles the task, and starting one stops every other task in the list.
        if (task.running()) {
            task.stop();
        } else {
            task.start();
            stopAllBut(task);
        }
    }

    private void stopAllBut(final Task taskNotToStop) {
        // The filter uses equals, so any task equal to the kept one is also left running.
        getListView().getItems().stream().filter((task) -> (!task.equals(taskNotToStop))).forEach((task) -> task.stop());
    }

    @FXML
    private void delete(ActionEvent event) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Supprimer la tâche " + getItem() + " ?", ButtonType.OK, ButtonType.CANCEL);
        alert.showAndWait().ifPresent((buttonType) -> {
            if (buttonType == ButtonType.OK) {
                // unbind the duration label before the task is removed from the list
                taskDurationLabel.textProperty().unbind();
                // The task is cleaned up before it leaves the list; remove drops the first element
                // equal to it.
                getItem().cleanUp();
                getListView().getItems().remove(getItem());
            }
        });
    }

    @FXML
    private void reset(ActionEvent event) {
        Task task = getItem();
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Remettre la tâche " + task + " à 0 ?", ButtonType.OK, ButtonType.CANCEL);
        // Only OK resets the task; Cancel or closing the dialog leaves it unchanged.
        alert.showAndWait().ifPresent((buttonType) -> {
            if (buttonType == ButtonType.OK) {
                task.reset();
            }
        });
    }

    @FXML
    private void fini(ActionEvent event) {
        Task task = getItem();
        // Marking a task finished stops it first, while unmarking leaves it stopped. For example,
        // done false leads to stop, done(true), and setDone(true), which disables start, reset and
        // settings but leaves this button enabled so the task can be reopened.
        if (!task.done()) {
            task.stop();
        }
        task.done(!task.done());
        setDone(task.done());
    }

    private void setDone(boolean done) {

        startTaskButton.setDisable(done);
        resetButton.setDisable(done);
        settingsButton.setDisable(done);
        // Clearing also drops any running classes and the name label's "label" class, which is
        // added back below.
        taskPane.getStyleClass().clear();
        taskNameLabel.getStyleClass().clear();
        if (done) {
            taskPane.getStyleClass().add("task-finished");
            taskNameLabel.getStyleClass().add("task-finished");
        }
        taskNameLabel.getStyleClass().add("label");

    }

    @FXML
    private void settings(ActionEvent event) throws IOException {
        Task task = getItem();
        // The edit dialog gets a fresh controller holding the task before load; the modal window
        // blocks until it is closed, and update then refreshes the row.
        FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/EditTask.fxml"));
        EditTaskController controller = new EditTaskController();
        controller.task(task);
        oLoader.setController(controller);

        Parent root = oLoader.load();
        Stage oStage = new Stage();
        oStage.initModality(Modality.APPLICATION_MODAL);
        oStage.setScene(new Scene(root));
        controller.stage(oStage);
        oStage.showAndWait();
        update(task);
    }
}
