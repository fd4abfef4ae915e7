// Stand-in for the Moxie SDK's result: code (1 = imported), task type, message, login state.
package com.moxie.client.manager;

public class MoxieCallBackData {
    private final int code;
    private final String taskType;
    private final String message;
    private final boolean loginDone;

    public MoxieCallBackData(int code, String taskType) {
        this.code = code;
        this.taskType = taskType;
        this.message = code == 1 ? "导入成功" : "";
        this.loginDone = code == 1;
    }

    public int getCode() {
        return code;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLoginDone() {
        return loginDone;
    }

    @Override
    public String toString() {
        return "MoxieCallBackData{code=" + code + ", taskType=" + taskType + ", message=" + message
                + ", loginDone=" + loginDone + "}";
    }
}
