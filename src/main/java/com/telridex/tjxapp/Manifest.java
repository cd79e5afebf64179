/*
 * Holds the permission string the app declares for JPush messages.
 */
package com.telridex.tjxapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telridex.tjxapp.permission.JPUSH_MESSAGE";
    }
}
