/*
 * Starts the Spring Boot context in `init`, before any JavaFX window exists, then builds the
 * window in `start` with the `MainController` bean as its FXML controller. The window title
 * carries the jar manifest's Implementation-Version. Closing the window publishes an `ExitEvent`
 * through the context, so listeners such as `MainController.exit` can save state, then ends the
 * JVM. `@EnableScheduling` turns on the controller's once-per-second `@Scheduled` tick.
 */
package com.jaltenex.chrono;

import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.jar.Manifest;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "com.jaltenex.chrono")
@EnableScheduling
public class MainApp extends Application {

    static final ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
    static final String EVENT_TASK_REFRESH = "task_refresh";
    private ConfigurableApplicationContext context;

    @Override
    public void init() {
        // JavaFX calls `init` before `start`, so the context and its beans exist when `start` asks
        // for the controller.
        this.context = SpringApplication.run(MainApp.class);
    }

    @Override
    public void start(Stage stage) throws Exception {

        MainController mainController = context.getBean(MainController.class);

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/Scene.fxml"));
        // Handing the loader the Spring bean means its `@FXML` fields are injected into the same
        // instance that receives the scheduled ticks and the `ExitEvent`.
        fxmlLoader.setController(mainController);
        Parent root = fxmlLoader.load();

        Scene scene = new Scene(root);

        scene.getStylesheets().add(getClass().getResource("/styles/Styles.css").toExternalForm());
        // Without a manifest or its version the title is just "Chrono ".
        String version = "";
        try (InputStream is = getClass().getResourceAsStream("/META-INF/MANIFEST.MF")) {
            if (is != null) {
                Manifest manifest = new Manifest(is);
                version = Objects.requireNonNullElse(manifest.getMainAttributes().getValue("Implementation-Version"), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stage.setTitle("Chrono " + version);
        stage.setScene(scene);
        stage.show();
        // Publishing happens before `System.exit`, so listeners get a chance to save before the
        // process ends.
        stage.setOnCloseRequest(windowEvent -> {
            context.publishEvent(new ExitEvent());
            System.exit(0);
        });
    }

    public static void main(String[] args) {
        launch(args);
    }
}
