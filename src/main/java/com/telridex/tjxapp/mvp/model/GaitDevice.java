/*
 * Declares an empty model class with no fields or methods.
 */
package com.telridex.tjxapp.mvp.model;

public class GaitDevice {
}
