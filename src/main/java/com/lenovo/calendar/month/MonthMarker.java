/*
 * Declares an empty interface with no methods or constants.
 */
package com.lenovo.calendar.month;

public interface MonthMarker {
}
