/*
 * Carries no data; published when the main window is closed.
 */
package com.jaltenex.chrono;

public class ExitEvent extends Event {
}
