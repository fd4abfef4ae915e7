/*
 * Subclasses the Qiyu UICustomization with a set of public UI settings fields, each paired with a
 * getter and a setter that read or write that field directly. Because the fields are public, a
 * direct write and a setter call reach the same storage. Only titleCenter has a starting value;
 * every other field keeps the Java default of 0, 0.0f, false or null until it is set.
 */
package com.zensalor.lianzhengdai.entity;

import com.qiyukf.unicorn.api.UICustomization;

/**
 * 功能：自定义UI
 */

public class MyUicustomization extends UICustomization {

    /**
     * The three String fields here and below start as null, and their getters return null until a
     * setter or a direct write fills them.
     */
    public String msgBackgroundUri;//聊天背景的uri
    public int msgBackgroundColor;//消息列表背景色
    public int msgListViewDividerHeight;//消息列表分割线高度
    /**
     * Left and right avatar hiding are separate flags, so each side is controlled on its own.
     */
    public boolean hideLeftAvatar;//隐藏对方头像
    public boolean hideRightAvatar;//隐藏自己头像
    public int avatarShape;//头像形状
    /**
     * Held as a String even when it names a resource, so any conversion to a resource ID happens
     * outside this class.
     */
    public String leftAvatar;//默认左边头像，可为resId或uri
    public String rightAvatar;//默认右边头像，可为resId或uri
    public int tipsTextColor;//提示语字体颜色
    /**
     * Size fields are floats that start at 0.0f, and their setters store any float, including
     * negative values.
     */
    public float tipsTextSize;//提示语字体大小
    public int msgItemBackgroundLeft;//左边气泡背景
    public int msgItemBackgroundRight;//右边气泡背景
    public int msgRichTextItemBackgroundLeft;//左边图文样式消息气泡背景
    public int msgRichTextItemBackgroundRight;//右边图文样式消息气泡背景
    public int audioMsgAnimationLeft;//左边语音消息动画，可以为指定图片数组resId或xml中animation-list
    public int audioMsgAnimationRight;//右边语音消息动画，可以为指定图片数组resId或xml中animation-list
    public int textMsgColorLeft;//左边文本字体颜色
    public int hyperLinkColorLeft;//左边超链接文本字体颜色
    public int textMsgColorRight;//右边文本字体颜色
    public int hyperLinkColorRight;//右边超链接文本字体颜色
    public float textMsgSize;//左右文本字体大小
    public int inputTextColor;//输入文本字体颜色
    public float inputTextSize;//输入文本字体大小
    public int topTipBarBackgroundColor;//顶部提示条背景样色
    public int topTipBarTextColor;//顶部提示文字颜色
    public float topTipBarTextSize;//顶部提示文字大小
    public int titleBackgroundResId;//标题背景
    /**
     * Hides the titleCenter inherited from UICustomization. It is the only field here with a
     * starting value, so isTitleCenter() returns true until setTitleCenter(false) is called,
     * whatever is written through a UICustomization reference.
     */
    public boolean titleCenter = true;
    public int titleBackgroundColor;//标题背景
    public int titleBarStyle;//状态栏字体颜色
    /**
     * Despite the name, this is a single int, not a collection.
     */
    public int buttonBackgroundColorList;//按钮背景
    public int buttonTextColor;//按钮字体颜色
    public boolean hideAudio;//隐藏语音按钮
    public boolean hideAudioWithRobot;//机器人模式下隐藏语音时是否仍显示语音按钮
    public boolean hideEmoji;//隐藏表情按钮
    /**
     * The only field with no note of its purpose; it starts at 0 and is stored exactly as given.
     */
    public int screenOrientation;
    public boolean hideKeyboardOnEnterConsult;//进入页面后隐藏键盘




    /**
     * Each getter returns its field as stored, with no default substituted for an unset value.
     */
    public String getMsgBackgroundUri() {
        return msgBackgroundUri;
    }

    public int getMsgBackgroundColor() {
        return msgBackgroundColor;
    }

    public int getMsgListViewDividerHeight() {
        return msgListViewDividerHeight;
    }

    public boolean isHideLeftAvatar() {
        return hideLeftAvatar;
    }

    public boolean isHideRightAvatar() {
        return hideRightAvatar;
    }

    public int getAvatarShape() {
        return avatarShape;
    }

    public String getLeftAvatar() {
        return leftAvatar;
    }

    public String getRightAvatar() {
        return rightAvatar;
    }

    public int getTipsTextColor() {
        return tipsTextColor;
    }

    public float getTipsTextSize() {
        return tipsTextSize;
    }

    public int getMsgItemBackgroundLeft() {
        return msgItemBackgroundLeft;
    }

    public int getMsgItemBackgroundRight() {
        return msgItemBackgroundRight;
    }

    public int getMsgRichTextItemBackgroundLeft() {
        return msgRichTextItemBackgroundLeft;
    }

    public int getMsgRichTextItemBackgroundRight() {
        return msgRichTextItemBackgroundRight;
    }

    public int getAudioMsgAnimationLeft() {
        return audioMsgAnimationLeft;
    }

    public int getAudioMsgAnimationRight() {
        return audioMsgAnimationRight;
    }

    public int getTextMsgColorLeft() {
        return textMsgColorLeft;
    }

    public int getHyperLinkColorLeft() {
        return hyperLinkColorLeft;
    }

    public int getTextMsgColorRight() {
        return textMsgColorRight;
    }

    public int getHyperLinkColorRight() {
        return hyperLinkColorRight;
    }

    public float getTextMsgSize() {
        return textMsgSize;
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public float getInputTextSize() {
        return inputTextSize;
    }

    public int getTopTipBarBackgroundColor() {
        return topTipBarBackgroundColor;
    }

    public int getTopTipBarTextColor() {
        return topTipBarTextColor;
    }

    public float getTopTipBarTextSize() {
        return topTipBarTextSize;
    }

    public int getTitleBackgroundResId() {
        return titleBackgroundResId;
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public int getTitleBarStyle() {
        return titleBarStyle;
    }

    /**
     * Reads this class's field, not the parent's one that MyApplication.options() sets through
     * YSFOptions' UICustomization field.
     */
    public boolean isTitleCenter() {
        return titleCenter;
    }

    public int getButtonBackgroundColorList() {
        return buttonBackgroundColorList;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public boolean isHideAudio() {
        return hideAudio;
    }

    public boolean isHideAudioWithRobot() {
        return hideAudioWithRobot;
    }

    public boolean isHideEmoji() {
        return hideEmoji;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isHideKeyboardOnEnterConsult() {
        return hideKeyboardOnEnterConsult;
    }


    /**
     * Each setter assigns its argument directly, with no range, null or resource check.
     */
    public void setMsgBackgroundUri(String msgBackgroundUri) {
        this.msgBackgroundUri = msgBackgroundUri;
    }

    public void setMsgBackgroundColor(int msgBackgroundColor) {
        this.msgBackgroundColor = msgBackgroundColor;
    }

    public void setMsgListViewDividerHeight(int msgListViewDividerHeight) {
        this.msgListViewDividerHeight = msgListViewDividerHeight;
    }

    public void setHideLeftAvatar(boolean hideLeftAvatar) {
        this.hideLeftAvatar = hideLeftAvatar;
    }

    public void setHideRightAvatar(boolean hideRightAvatar) {
        this.hideRightAvatar = hideRightAvatar;
    }

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }

    public void setLeftAvatar(String leftAvatar) {
        this.leftAvatar = leftAvatar;
    }

    public void setRightAvatar(String rightAvatar) {
        this.rightAvatar = rightAvatar;
    }

    public void setTipsTextColor(int tipsTextColor) {
        this.tipsTextColor = tipsTextColor;
    }

    public void setTipsTextSize(float tipsTextSize) {
        this.tipsTextSize = tipsTextSize;
    }

    public void setMsgItemBackgroundLeft(int msgItemBackgroundLeft) {
        this.msgItemBackgroundLeft = msgItemBackgroundLeft;
    }

    public void setMsgItemBackgroundRight(int msgItemBackgroundRight) {
        this.msgItemBackgroundRight = msgItemBackgroundRight;
    }

    public void setMsgRichTextItemBackgroundLeft(int msgRichTextItemBackgroundLeft) {
        this.msgRichTextItemBackgroundLeft = msgRichTextItemBackgroundLeft;
    }

    public void setMsgRichTextItemBackgroundRight(int msgRichTextItemBackgroundRight) {
        this.msgRichTextItemBackgroundRight = msgRichTextItemBackgroundRight;
    }

    public void setAudioMsgAnimationLeft(int audioMsgAnimationLeft) {
        this.audioMsgAnimationLeft = audioMsgAnimationLeft;
    }

    public void setAudioMsgAnimationRight(int audioMsgAnimationRight) {
        this.audioMsgAnimationRight = audioMsgAnimationRight;
    }

    public void setTextMsgColorLeft(int textMsgColorLeft) {
        this.textMsgColorLeft = textMsgColorLeft;
    }

    public void setHyperLinkColorLeft(int hyperLinkColorLeft) {
        this.hyperLinkColorLeft = hyperLinkColorLeft;
    }

    public void setTextMsgColorRight(int textMsgColorRight) {
        this.textMsgColorRight = textMsgColorRight;
    }

    public void setHyperLinkColorRight(int hyperLinkColorRight) {
        this.hyperLinkColorRight = hyperLinkColorRight;
    }

    public void setTextMsgSize(float textMsgSize) {
        this.textMsgSize = textMsgSize;
    }

    public void setInputTextColor(int inputTextColor) {
        this.inputTextColor = inputTextColor;
    }

    public void setInputTextSize(float inputTextSize) {
        this.inputTextSize = inputTextSize;
    }

    public void setTopTipBarBackgroundColor(int topTipBarBackgroundColor) {
        this.topTipBarBackgroundColor = topTipBarBackgroundColor;
    }

    public void setTopTipBarTextColor(int topTipBarTextColor) {
        this.topTipBarTextColor = topTipBarTextColor;
    }

    public void setTopTipBarTextSize(float topTipBarTextSize) {
        this.topTipBarTextSize = topTipBarTextSize;
    }

    public void setTitleBackgroundResId(int titleBackgroundResId) {
        this.titleBackgroundResId = titleBackgroundResId;
    }

    public void setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public void setTitleBarStyle(int titleBarStyle) {
        this.titleBarStyle = titleBarStyle;
    }

    public void setTitleCenter(boolean titleCenter) {
        this.titleCenter = titleCenter;
    }

    public void setButtonBackgroundColorList(int buttonBackgroundColorList) {
        this.buttonBackgroundColorList = buttonBackgroundColorList;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    /**
     * Setting hideAudio leaves hideAudioWithRobot unchanged, because the two flags are stored
     * separately.
     */
    public void setHideAudio(boolean hideAudio) {
        this.hideAudio = hideAudio;
    }

    public void setHideAudioWithRobot(boolean hideAudioWithRobot) {
        this.hideAudioWithRobot = hideAudioWithRobot;
    }

    public void setHideEmoji(boolean hideEmoji) {
        this.hideEmoji = hideEmoji;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setHideKeyboardOnEnterConsult(boolean hideKeyboardOnEnterConsult) {
        this.hideKeyboardOnEnterConsult = hideKeyboardOnEnterConsult;
    }
}
