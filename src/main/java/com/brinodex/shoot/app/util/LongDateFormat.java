/*
 * Formats dates as full month name, day and year, and turns a null date into an empty string
 * instead of throwing.
 */
package com.brinodex.shoot.app.util;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LongDateFormat extends SimpleDateFormat {
    public LongDateFormat() {
        super("MMMM d, yyyy");
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        //return a blank string if the date is null
        if (date != null) {
            // Returns a new buffer copied from the appended result rather than the caller's
            // toAppendTo.
            return new StringBuffer(super.format(date, toAppendTo, pos).toString());
        } else {
            return new StringBuffer();
        }
    }
}
