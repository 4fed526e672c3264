/*
 * Describes the five coaching pages, each pairing a page layout with a message string resource.
 * All five share one layout and differ only in their message. A pager position becomes a page by
 * ordinal, so the declaration order is the page order.
 */
package com.brinodex.shoot.app.activity;

import com.brinodex.shoot.app.R;

/**
 * The coaching pages in pager order; a page position equals the ordinal.
 */
public enum CoachingScreen {
    IN_APP_PURCHASE(R.layout.coaching_page, R.string.coaching_message_in_app_purchase),
    SELECTION_MODE(R.layout.coaching_page, R.string.coaching_message_selection_mode),
    FULL_SCREEN_MODE(R.layout.coaching_page, R.string.coaching_message_full_screen_mode),
    INDIVIDUAL_SELECTION(R.layout.coaching_page, R.string.coaching_message_individual_selection),
    RANGE_SELECTION(R.layout.coaching_page, R.string.coaching_message_range_selection);

    private final int layoutId;
    private final int formattedMessage;

    CoachingScreen(int layoutId, int formattedMessage) {
        this.layoutId = layoutId;
        this.formattedMessage = formattedMessage;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * The string holds HTML markup.
     */
    public int getFormattedMessage() {
        return formattedMessage;
    }

    /**
     * Indexes values() directly, so a position outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException. Reordering the constants reorders the pages.
     */
    public static CoachingScreen getCoachingScreenForPosition(int position) {
        return values()[position];
    }
}
