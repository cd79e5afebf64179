/*
 * Declares a class with no fields, constructors or methods.
 */
package com.telridex.tjxapp.adapter;

public class CourserContentAdapter {
}
