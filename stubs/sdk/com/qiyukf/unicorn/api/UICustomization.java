// Stand-in for the Qiyu SDK's chat UI settings; only the field the app writes through this type.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean titleCenter;
}
