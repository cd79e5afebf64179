/*
 * Empty type used as the response body when a success carries no data.
 */
package com.telridex.tjxapp.mvp.model;

public class Null {
}
