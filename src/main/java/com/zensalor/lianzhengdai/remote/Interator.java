/*
 * Declares the server calls. Each call returns at once, and the reply arrives later as a Handler
 * message whose what is the number noted after the method; a failure carries what 25 instead.
 */
package com.zensalor.lianzhengdai.remote;

import java.io.File;
import java.util.Map;

/**
 * Description: 服务器接口。每个方法异步请求，结果以 Message(what, obj = 返回的 JSON) 交给调用方的 Handler，
 * 请求失败为 what 25。
 */
public interface Interator {

    void user_login(Map<String, String> map);//2

    void user_register(Map<String, String> map);//3

    void user_forget_password(Map<String, String> map);//5

    void send_verify_code(Map<String, String> map);//4

    void user_password_update(Map<String, String> map);//17

    void get_home();//6

    /**
     * Shares what 6 with get_home, so a handler that issues both calls cannot tell the replies
     * apart by what alone.
     */
    void get_identity_information();//6

    void get_my_info();//8

    void get_bank_infornation();//7

    void get_phone_user_information();//5

    void get_alipay_information();//16

    void post_bank_information(Map<String, String> map);//3

    void post_bank_change_information(Map<String, String> map);//22

    void query_borrow_detail(Map<String, String> map);//18

    void get_lates_details(Map<String, String> map);//21

    void borrow_info_query();//20

    void borrow_post(Map<String, String> map);//21

    /**
     * Replies with what 9 and arg1 0, the same what as post_images, whose arg1 holds the slot
     * instead.
     */
    void post_image(File file);//9

    /** slot 1 正面, 2 反面, 3 手持；回复的 arg1 = slot */
    void post_images(File file, int slot);//9

    void card_post(Map<String, String> map);//22

    void head_image_update(Map<String, String> map);//16

    void get_contacts_result(Map<String, String> map);//32

    /** json: 两个紧急联系人的 JSON 数组 */
    void emergency_contanct_post(String json);//19

    /**
     * Shares what 19 with emergency_contanct_post; likewise, 17 is shared by user_password_update
     * and post_alipay_information.
     */
    void get_repay_information(Map<String, String> map);//19

    void post_alipay_information(Map<String, String> map);//17

    void get_all_confirm_status();//10

    /** type "1" 我借的 / "2" 我还的, pageNum, pageSize */
    void get_order_list(Map<String, String> map);//11
}
