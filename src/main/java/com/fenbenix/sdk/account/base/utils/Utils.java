/*
 * Small helpers: checks an email's form, converts dp to pixels, shuffles a copy of a collection,
 * and shows a toast.
 */
package com.fenbenix.sdk.account.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean checkEmailValid(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A shuffled copy, or null for null. */
    public static <T> ArrayList<T> getShuffleList(Collection<T> items) {
        if (items == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(items);
        // Shuffles the new list only, so the caller's collection keeps its order.
        Collections.shuffle(list);
        return list;
    }

    public static void showToastTip(Context context, String message, boolean longTime) {
        Toast.makeText(context, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
