/*
 * Empty base class with no members, which `ExitEvent` extends.
 */
package com.jaltenex.chrono;

public class Event {
}
