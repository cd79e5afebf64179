package com.telridex.tjxapp.mvp.model;

/**
 * 今日课程的一个时段, 与日历时段同形
 */
public class CourseToday extends AppointmentCalendar {
}
