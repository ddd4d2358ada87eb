/*
 * Empty common base type for card feature classes.
 */
package com.obdarel.filemanager.controller;

public abstract class BaseCardFeature {
}
