package com.obdarel.filemanager.manager;

/**
 * Runs the file tasks (copy, move, delete, scans) of the app. Grows with the file engine.
 */
public class TaskManager {
}
