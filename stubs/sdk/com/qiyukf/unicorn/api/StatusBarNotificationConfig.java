// Stand-in for the Qiyu SDK's status-bar notification settings (none are set by the app).
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
