/*
 * Declares an empty subclass of Event that adds no members.
 */
package com.jaltenex.chrono;

public class TaskRefreshEvent extends Event {

}
