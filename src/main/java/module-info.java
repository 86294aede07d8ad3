/**
 * Opens the package to FXML and Spring core for reflective field access. It also exports the
 * package to JavaFX graphics, Spring and Jackson databind so they can use its classes.
 */
module com.jaltenex.chrono {
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.base;
    requires java.logging;
    requires java.desktop;
    requires java.annotation;
    requires java.prefs;
    requires spring.boot;
    requires spring.boot.starter;
    requires spring.boot.autoconfigure;
    requires spring.context;
    requires spring.beans;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;

    exports com.jaltenex.chrono to javafx.graphics, spring.beans, spring.context, com.fasterxml.jackson.databind;
    opens com.jaltenex.chrono to javafx.fxml, spring.core;
}
