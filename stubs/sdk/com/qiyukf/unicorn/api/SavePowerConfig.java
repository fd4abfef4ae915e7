// Stand-in for the Qiyu SDK's power-saving settings (none are set by the app).
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
