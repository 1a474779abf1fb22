// Stand-in for com.github.log's LogLevel (an outside event-log library): the level sent with each event.
package com.github.log;

public enum LogLevel {
    INFO,
    ERROR
}
