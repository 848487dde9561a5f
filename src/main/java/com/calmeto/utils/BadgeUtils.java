package com.calmeto.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/** Shows the unread-notification count on the launcher icon (cleared at 0). */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }
}
