/*
 * Empty interface with no members, so implementing it adds nothing.
 */
package com.lenovo.calendar.monthstyle2;

public interface DayDetailMarker {

}
