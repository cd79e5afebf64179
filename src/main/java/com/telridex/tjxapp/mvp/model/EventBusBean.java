/*
 * Pairs an event type with an optional untyped payload, and newInstance just forwards to the
 * constructors. A receiver must cast data to whatever the sender passed for that type; the
 * one-argument forms leave it null.
 */
package com.telridex.tjxapp.mvp.model;

/**
 * EventBus 的事件: 类型和可选的数据
 */
public class EventBusBean {

    public enum Type {
        Student, VenueDelete, VenueUpdate, BodyTestInfo, SetAppointment, CancelAppointment
    }

    private Type type;
    private Object data;

    public EventBusBean(Type type) {
        this(type, null);
    }

    public EventBusBean(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static EventBusBean newInstance(Type type) {
        return new EventBusBean(type);
    }

    public static EventBusBean newInstance(Type type, Object data) {
        return new EventBusBean(type, data);
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
