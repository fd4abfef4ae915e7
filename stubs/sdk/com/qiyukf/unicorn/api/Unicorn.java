// Stand-in for the Qiyu (Unicorn) customer-service SDK: keeps the options and the user, and opens
// the stand-in's own plain chat screen with the title and that user.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Unicorn {
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    public static void init(Context context, String appKey, YSFOptions ysfOptions, UnicornImageLoader loader) {
        options = ysfOptions == null ? new YSFOptions() : ysfOptions;
        imageLoader = loader;
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
    }

    public static boolean isServiceAvailable() {
        return options != null;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceChatActivity.class).putExtra("title", title);
        if (userInfo != null) {
            intent.putExtra("userId", userInfo.userId).putExtra("data", userInfo.data);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void logout() {
        userInfo = null;
    }

    public static void clearCache() {
        userInfo = null;
    }
}
