package app.sdk.internal.event;

/** Priority of an event; stored in the event table's level column. */
public enum EventLevel {
    ALYEventLevel_Low_Prority, ALYEventLevel_Mid_Prority, ALYEventLevel_High_Prority
}
