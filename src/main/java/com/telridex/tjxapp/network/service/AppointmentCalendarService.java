/*
 * Declares no members at all, so no call can be made through it.
 */
package com.telridex.tjxapp.network.service;

public interface AppointmentCalendarService {



}
