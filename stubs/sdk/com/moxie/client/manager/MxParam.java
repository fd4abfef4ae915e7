// Stand-in for the Moxie SDK's task parameters: the user, the api key and the task type to import.
package com.moxie.client.manager;

public class MxParam {
    public static final String PARAM_FUNCTION_CARRIER = "carrier";
    public static final String PARAM_FUNCTION_ALIPAY = "alipay";

    private String userId;
    private String apiKey;
    private String taskType;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }
}
