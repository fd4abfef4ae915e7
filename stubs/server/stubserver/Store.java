// Stand-in for the app's server: its accounts, verifications, contacts, loans and payment orders, in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The server's state and rules. Every answer is a {code, message, data} map computed from what is stored and
 * what was sent. Reviews (the four verifications, loans) stay "checking" for reviewDelay ms after submission and
 * are decided when first read after that; nothing runs in the background. Not thread-safe: LoanServer locks it.
 */
final class Store {

    static final int MIN_MONEY = 500, MAX_MONEY = 3000, CREDIT = 3000, CYCLE = 14, BLACK_DAYS = 30, ALIPAY_LIMIT = 2000;
    /** Interest and management fee per day, late fee per overdue day: fractions of the amount. */
    static final double INTEREST_RATE = 0.001, MANAGEMENT_RATE = 0.002, LATE_RATE = 0.01;
    static final long DAY = 86400000L, CODE_LIFE = 5 * 60000L;
    static final String[] TAGS = {"审核中", "还款中", "已逾期", "已还清", "已续借", "审核失败"};
    /** Verification kinds: index into User.reviews. */
    static final int CARD = 0, BANK = 1, OPERATOR = 2, ALIPAY = 3;
    /** Calls answered without a user; the others need a live token. */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("user_login", "user_register",
            "user_forget_password", "send_verify_code", "moxie_notify", "pay_notify"));
    static final Set<String> METHODS = new HashSet<>(Arrays.asList("get_home", "get_my_info", "post_image",
            "post_images", "user_password_update", "get_identity_information", "get_bank_infornation",
            "get_phone_user_information", "get_alipay_information", "get_all_confirm_status", "card_post",
            "post_bank_information", "post_bank_change_information", "head_image_update", "get_contacts_result",
            "emergency_contanct_post", "borrow_info_query", "borrow_post", "query_borrow_detail",
            "get_lates_details", "get_order_list", "get_repay_information", "post_alipay_information"));

    static final class Review {
        long submit, pass;
        boolean decided, ok;
        String reason = "";

        Review(long submit) {
            this.submit = submit;
        }
    }

    static final class User {
        int uid;
        String phone, password, token, avatar = "", idName = "", idNumber = "", gender = "", bankCard = "",
                bankPhone = "", bankName = "";
        final Review[] reviews = new Review[4];
        final List<String[]> contacts = new ArrayList<>();
    }

    static final class Loan {
        String id, orderNo, signUrl, fail = "";
        User user;
        int money, cycle = CYCLE, result, endTag;
        long submit, borrow, due, end;
        boolean decided;
    }

    static final class Code {
        String code;
        long time;
        boolean used;
    }

    long reviewDelay = 20000;
    final List<byte[]> images = new ArrayList<>();
    final List<String> imageTypes = new ArrayList<>();
    private final Random random = new SecureRandom();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<Integer, User> byId = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> replaced = new HashSet<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Loan> loans = new LinkedHashMap<>();
    /** Payment order number -> {loan id, type 1 repay / 2 renew}. */
    private final Map<String, String[]> orders = new HashMap<>();
    private int nextUid = 10001, nextLoan = 1001, nextOrder = 1;

    /**
     * One call. token: the header (null or "" = none). Returns null for an unknown method. A token replaced by a
     * newer login answers 401 once (then it counts as none), so a screen that reloads on OtherLoginEvent does
     * not loop.
     */
    Map<String, Object> call(String m, Map<String, String> p, String body, byte[] file, String fileType,
                             String token, String base) {
        long now = System.currentTimeMillis();
        switch (m) {
            case "send_verify_code": return sendCode(p.get("mobilePhone"), p.get("type"));
            case "user_login": return login(p.get("mobilePhone"), p.get("password"));
            case "user_register": return register(p, now);
            case "user_forget_password": return forget(p, now);
            case "moxie_notify": return moxie(p, now);
            case "pay_notify": return payNotify(p, now);
        }
        if (!METHODS.contains(m)) {
            return null;
        }
        User u = token == null ? null : tokens.get(token);
        if (u == null && token != null && replaced.remove(token)) {
            return reply(401, "您的账号已在其他设备登录", null);
        }
        switch (m) {
            case "get_home": return home(u, base, now);
            case "get_my_info": return u == null ? ok("未登录", map("hasLogin", false))
                    : ok("", map("hasLogin", true, "mobilePhone", u.phone, "avatarUrl", u.avatar));
            case "post_image":
            case "post_images":
                if (file == null || file.length == 0) {
                    return fail("请选择图片");
                }
                return reply(1, "上传成功", base + "image/" + saveImage(file, fileType) + ".png");
        }
        if (u == null) {
            return fail("请先登录");
        }
        switch (m) {
            case "user_password_update": return updatePassword(u, p);
            case "head_image_update":
                if (empty(p.get("avatar"))) {
                    return fail("头像地址为空");
                }
                u.avatar = p.get("avatar");
                return ok("头像更新成功", null);
            case "get_identity_information": {
                Map<String, Object> d = info(u, CARD, now);
                d.put("idName", u.idName);
                d.put("idNumber", u.idNumber);
                d.put("idValidityPeriod", u.reviews[CARD] == null ? "" : validity(u.idNumber, u.reviews[CARD].submit));
                return ok("", d);
            }
            case "get_bank_infornation": {
                Map<String, Object> d = info(u, BANK, now);
                d.put("bankCardNumber", u.bankCard);
                d.put("bankName", u.bankName);
                return ok("", d);
            }
            case "get_phone_user_information": return ok("", info(u, OPERATOR, now));
            case "get_alipay_information": {
                Map<String, Object> d = info(u, ALIPAY, now);
                d.put("alipayAccount", u.reviews[ALIPAY] == null ? "" : u.phone);
                return ok("", d);
            }
            case "get_all_confirm_status": {
                String black = black(u, now);
                return ok("", map("cardAuth", status(u, CARD, now), "bankAuth", status(u, BANK, now),
                        "operatorAuth", status(u, OPERATOR, now), "alipayAuth", status(u, ALIPAY, now),
                        "hasBlack", black != null, "blackMessage", black == null ? "" : black,
                        "blackUrl", black == null ? "" : base + "page/about_us"));
            }
            case "card_post": return cardPost(u, p, now);
            case "post_bank_information": return bankPost(u, p, false, now);
            case "post_bank_change_information": return bankPost(u, p, true, now);
            case "get_contacts_result": {
                String why = contactWhy(u, p.get("mobilePhone"));
                return why == null ? ok("可以添加", null) : fail(why);
            }
            case "emergency_contanct_post": return contacts(u, body);
            case "borrow_info_query": return borrowInfo(u, now);
            case "borrow_post": return borrow(u, p, now);
            case "get_order_list": return orderList(u, p, now);
        }
        Loan l = loans.get(String.valueOf(p.get("id")));
        if (l == null || l.user != u) {
            return fail("订单不存在");
        }
        switch (m) {
            case "query_borrow_detail": return detail(l, now);
            case "get_lates_details": return lates(l, p, now);
            case "get_repay_information": return repayInfo(l, "2".equals(p.get("type")), now);
            default: return payOrder(l, "2".equals(p.get("type")), p.get("payType"), base, now);
        }
    }

    // ---- accounts

    private Map<String, Object> sendCode(String phone, String type) {
        if (!mobile(phone)) {
            return fail("请输入正确的手机号");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail("验证码类型错误");
        }
        if ("1".equals(type) && byPhone.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if ("2".equals(type) && !byPhone.containsKey(phone)) {
            return fail("该手机号未注册");
        }
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.time = System.currentTimeMillis();
        codes.put(phone + "/" + type, c);
        System.out.println("[sms] " + phone + " type " + type + " code " + c.code);
        return ok("验证码已发送", null);
    }

    String lastCode(String phone, String type) {
        Code c = codes.get(phone + "/" + type);
        return c == null ? null : c.code;
    }

    /** Null when the code is right and fresh (it is then used up), else the refusal. */
    private String useCode(String phone, String type, String code, long now) {
        Code c = codes.get(phone + "/" + type);
        if (c == null || c.used || !c.code.equals(code)) {
            return "验证码错误";
        }
        if (now - c.time > CODE_LIFE) {
            return "验证码已过期，请重新获取";
        }
        c.used = true;
        return null;
    }

    private Map<String, Object> register(Map<String, String> p, long now) {
        String phone = p.get("mobilePhone");
        if (!mobile(phone)) {
            return fail("请输入正确的手机号");
        }
        if (byPhone.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (empty(p.get("password"))) {
            return fail("请输入密码");
        }
        String why = useCode(phone, "1", p.get("verifiyCode"), now);
        if (why != null) {
            return fail(why);
        }
        User u = new User();
        u.uid = nextUid++;
        u.phone = phone;
        u.password = p.get("password");
        byPhone.put(phone, u);
        byId.put(u.uid, u);
        return ok("注册成功", null);
    }

    private Map<String, Object> forget(Map<String, String> p, long now) {
        User u = byPhone.get(p.get("mobilePhone"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (empty(p.get("password"))) {
            return fail("请输入密码");
        }
        String why = useCode(u.phone, "2", p.get("verifiyCode"), now);
        if (why != null) {
            return fail(why);
        }
        u.password = p.get("password");
        return ok("密码重置成功", null);
    }

    private Map<String, Object> login(String phone, String password) {
        User u = byPhone.get(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (password == null || !password.equalsIgnoreCase(u.password)) {
            return fail("密码错误");
        }
        if (u.token != null) {
            tokens.remove(u.token);
            replaced.add(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return ok("登录成功", map("token", u.token, "uid", u.uid));
    }

    private Map<String, Object> updatePassword(User u, Map<String, String> p) {
        if (p.get("oldPassword") == null || !p.get("oldPassword").equalsIgnoreCase(u.password)) {
            return fail("原密码错误");
        }
        if (empty(p.get("newPassword"))) {
            return fail("请输入新密码");
        }
        u.password = p.get("newPassword");
        return ok("修改密码成功", null);
    }

    // ---- verifications

    /** 0 not applied, 1 checking, 2 passed, 3 failed; decided here once the review delay is over. */
    int status(User u, int kind, long now) {
        Review r = u.reviews[kind];
        if (r == null) {
            return 0;
        }
        if (!r.decided) {
            if (now < r.submit + reviewDelay) {
                return 1;
            }
            r.decided = true;
            r.pass = r.submit + reviewDelay;
            String why = kind == CARD ? (idValid(u.idNumber) ? null : "身份证号码校验未通过，请核对后重新提交")
                    : kind == BANK ? (luhn(u.bankCard) ? null : "银行卡号校验未通过，请核对卡号后重新提交")
                    : status(u, CARD, r.pass) == 2 ? null
                    : "请先通过实名认证，再进行" + (kind == OPERATOR ? "运营商" : "支付宝") + "认证";
            r.ok = why == null;
            r.reason = r.ok ? "" : why;
        }
        return r.ok ? 2 : 3;
    }

    private Map<String, Object> info(User u, int kind, long now) {
        status(u, kind, now);
        Review r = u.reviews[kind];
        return map("submitTime", r == null ? "" : time(r.submit), "passTime", r == null || !r.decided ? "" : time(r.pass),
                "description", r == null ? "" : r.reason);
    }

    private boolean certified(User u, long now) {
        for (int kind = 0; kind < 4; kind++) {
            if (status(u, kind, now) != 2) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> cardPost(User u, Map<String, String> p, long now) {
        int s = status(u, CARD, now);
        if (s == 1 || s == 2) {
            return fail(s == 1 ? "实名认证审核中，请耐心等待" : "您已通过实名认证");
        }
        String id = p.get("idNumber") == null ? "" : p.get("idNumber").trim().toUpperCase(Locale.ROOT);
        if (empty(p.get("idName"))) {
            return fail("请输入真实姓名");
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return fail("请输入18位身份证号码");
        }
        if (empty(p.get("gender"))) {
            return fail("请选择性别");
        }
        if (empty(p.get("idCardFrontPhoto")) || empty(p.get("idCardBackPhoto")) || empty(p.get("idCardHandPhoto"))) {
            return fail("请上传身份证正面、反面和手持照片");
        }
        u.idName = p.get("idName").trim();
        u.idNumber = id;
        u.gender = p.get("gender");
        u.reviews[CARD] = new Review(now);
        return ok("提交成功", "提交成功，请等待审核");
    }

    /** post_bank_information (kept checking) or, for a passed card, post_bank_change_information (decided now). */
    private Map<String, Object> bankPost(User u, Map<String, String> p, boolean change, long now) {
        if (status(u, CARD, now) != 2) {
            return fail("请先通过实名认证");
        }
        int s = status(u, BANK, now);
        if (change ? s != 2 : s == 1 || s == 2) {
            return fail(change ? "请先完成银行卡认证" : s == 1 ? "银行卡认证审核中" : "银行卡已认证，如需更换请使用更换银行卡");
        }
        String card = p.get("cardNumber") == null ? "" : p.get("cardNumber").replaceAll("\\s", "");
        String phone = clean(p.get("mobileName"));
        if (!card.matches("\\d{12,19}")) {
            return fail("请输入正确的银行卡号");
        }
        if (!mobile(phone)) {
            return fail("请输入正确的预留手机号");
        }
        if (!empty(p.get("name")) && !p.get("name").trim().equals(u.idName)) {
            return fail("持卡人须与实名认证姓名一致");
        }
        if (change && card.equals(u.bankCard)) {
            return fail("新卡号与当前银行卡相同");
        }
        if (change && !luhn(card)) {
            return fail("银行卡号校验未通过，请核对卡号");
        }
        u.bankCard = card;
        u.bankPhone = phone;
        u.bankName = bankName(card);
        Review r = new Review(now);
        if (change) {
            r.decided = r.ok = true;
            r.pass = now;
        }
        u.reviews[BANK] = r;
        return ok(change ? "更换银行卡成功" : "提交成功，请等待审核", null);
    }

    /** The Moxie stand-in's notice that an import ran: that verification is checking, then decided. */
    private Map<String, Object> moxie(Map<String, String> p, long now) {
        User u;
        try {
            u = byId.get(Integer.valueOf(p.get("userId")));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) {
            return fail("用户不存在");
        }
        String type = p.get("taskType");
        if (!"carrier".equals(type) && !"alipay".equals(type)) {
            return fail("未知的任务类型");
        }
        u.reviews["carrier".equals(type) ? OPERATOR : ALIPAY] = new Review(now);
        return ok("已收到", null);
    }

    // ---- home, contacts

    private Map<String, Object> home(User u, String base, long now) {
        List<Object> banners = new ArrayList<>();
        String[] links = {"page/about_us", "page/fee_rate", "page/loan_agreement"};
        for (int i = 0; i < links.length; i++) {
            banners.add(map("imgUrl", base + "image/" + (i + 1) + ".png", "url", base + links[i]));
        }
        if (u == null) {
            return ok("", map("hasLogin", false, "hasBlack", false, "hasCertify", false, "hasContacs", false,
                    "credits", 0, "useCredits", 0, "surplusCredits", 0, "banners", banners));
        }
        String black = black(u, now);
        int credit = credit(u, now), used = used(u, now);
        return ok("", map("hasLogin", true, "hasBlack", black != null, "blackMessage", black == null ? "" : black,
                "blackUrl", black == null ? "" : base + "page/about_us", "hasCertify", certified(u, now),
                "hasContacs", u.contacts.size() == 2, "credits", credit, "useCredits", used,
                "surplusCredits", Math.max(0, credit - used), "banners", banners));
    }

    /** The blacklist message while a loan is unpaid more than BLACK_DAYS days past due, else null. */
    private String black(User u, long now) {
        for (Loan l : loans.values()) {
            if (l.user == u && overdue(l, now) > BLACK_DAYS && l.endTag == 0) {
                return "您有借款逾期超过" + BLACK_DAYS + "天未还，暂停借款服务";
            }
        }
        return null;
    }

    private int credit(User u, long now) {
        return certified(u, now) ? CREDIT : 0;
    }

    /** Sum of the loans under review, repaying or overdue. */
    private int used(User u, long now) {
        int used = 0;
        for (Loan l : loans.values()) {
            if (l.user == u && tag(l, now) <= 2) {
                used += l.money;
            }
        }
        return used;
    }

    private String contactWhy(User u, String number) {
        String phone = clean(number);
        if (!mobile(phone)) {
            return "请选择手机号码";
        }
        return phone.equals(u.phone) ? "紧急联系人不能是本人" : null;
    }

    private Map<String, Object> contacts(User u, String body) {
        List<String[]> list = new ArrayList<>();
        try {
            for (JsonElement e : new Gson().fromJson(body, JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                String[] c = {text(o, "name"), clean(text(o, "mobilePhone")), text(o, "relationship")};
                if (c[0].isEmpty() || c[2].isEmpty()) {
                    return fail("请填写联系人姓名和关系");
                }
                String why = contactWhy(u, c[1]);
                if (why != null) {
                    return fail(why);
                }
                list.add(c);
            }
        } catch (RuntimeException e) {
            return fail("联系人格式错误");
        }
        if (list.size() < 2) {
            return fail("请填写两位紧急联系人");
        }
        if (list.get(0)[0].equals(list.get(1)[0]) || list.get(0)[1].equals(list.get(1)[1])) {
            return fail("联系人不能重复");
        }
        u.contacts.clear();
        u.contacts.addAll(list.subList(0, 2));
        return ok("提交成功", null);
    }

    // ---- loans

    /** 0 reviewing, 1 repaying, 2 overdue, 3 settled, 4 renewed, 5 refused. */
    int tag(Loan l, long now) {
        if (l.endTag != 0) {
            return l.endTag;
        }
        decide(l, now);
        return !l.decided ? 0 : l.result == 5 ? 5 : overdue(l, now) > 0 ? 2 : 1;
    }

    /** Once the review delay is over: paid out (result 1) with its repayment time, or refused (5) for a minor. */
    private void decide(Loan l, long now) {
        if (l.decided || now < l.submit + reviewDelay) {
            return;
        }
        l.decided = true;
        l.borrow = l.submit + reviewDelay;
        l.due = l.borrow + l.cycle * DAY;
        int age = age(l.user.idNumber, l.borrow);
        l.fail = age < 0 ? "身份证出生日期无效" : age < 18 ? "申请人未满18周岁" : "";
        l.result = l.fail.isEmpty() ? 1 : 5;
    }

    /** Whole days past the repayment time (until settled). */
    private int overdue(Loan l, long now) {
        decide(l, now);
        if (!l.decided || l.result != 1) {
            return 0;
        }
        long t = l.end != 0 ? l.end : now;
        return t > l.due ? (int) ((t - l.due) / DAY) : 0;
    }

    private double lateFees(Loan l, long now) {
        return round(overdue(l, now) * l.money * LATE_RATE);
    }

    private static double poundage(Loan l) {
        return round(l.money * l.cycle * (INTEREST_RATE + MANAGEMENT_RATE));
    }

    private Map<String, Object> borrowInfo(User u, long now) {
        String why = borrowWhy(u, now);
        if (why != null) {
            return fail(why);
        }
        int max = max(u, now);
        if (max < MIN_MONEY) {
            return fail("暂无可用额度");
        }
        return ok("", map("cycle", CYCLE, "interestRate", INTEREST_RATE, "managementExpense", MANAGEMENT_RATE,
                "minMoney", MIN_MONEY, "maxMoney", max, "bankCardNumber", u.bankCard));
    }

    private int max(User u, long now) {
        return Math.min(credit(u, now) - used(u, now), MAX_MONEY) / 100 * 100;
    }

    private String borrowWhy(User u, long now) {
        String black = black(u, now);
        if (black != null) {
            return black;
        }
        if (!certified(u, now)) {
            return "请先完善认证信息";
        }
        if (u.contacts.size() < 2) {
            return "请先填写紧急联系人";
        }
        for (Loan l : loans.values()) {
            int t = l.user == u ? tag(l, now) : 3;
            if (t <= 2) {
                return t == 0 ? "您有借款正在审核中" : "您有借款尚未还清";
            }
        }
        return null;
    }

    private Map<String, Object> borrow(User u, Map<String, String> p, long now) {
        String why = borrowWhy(u, now);
        if (why != null) {
            return fail(why);
        }
        double money;
        try {
            money = Double.parseDouble(p.get("money").replace(",", ""));
        } catch (RuntimeException e) {
            return fail("借款金额不正确");
        }
        int max = max(u, now);
        if (money < MIN_MONEY || money > max || money % 100 != 0) {
            return fail(max < MIN_MONEY ? "暂无可用额度" : "借款金额须为" + MIN_MONEY + "至" + max + "元之间的整百数");
        }
        if (empty(p.get("signUrl"))) {
            return fail("请先签名");
        }
        Loan l = newLoan(u, (int) money, p.get("signUrl"), now);
        return ok("借款申请已提交", l.id);
    }

    private Loan newLoan(User u, int money, String signUrl, long now) {
        Loan l = new Loan();
        l.id = String.valueOf(nextLoan++);
        l.orderNo = "LZD" + fmt(now, "yyyyMMdd") + l.id;
        l.user = u;
        l.money = money;
        l.signUrl = signUrl;
        l.submit = now;
        loans.put(l.id, l);
        return l;
    }

    void shift(String loanId, long ms) {
        Loan l = loans.get(loanId);
        if (l == null) {
            throw new IllegalArgumentException("no loan " + loanId);
        }
        l.submit -= ms;
        if (l.decided) {
            l.borrow -= ms;
            l.due -= ms;
        }
    }

    private Map<String, Object> detail(Loan l, long now) {
        int t = tag(l, now);
        boolean paid = l.result == 1;
        return ok("", map("money", l.money, "cycle", l.cycle, "poundage", poundage(l), "tagName", TAGS[t], "tag", t,
                "submitTime", time(l.submit), "borrowTime", paid ? fmt(l.borrow, "yyyy-MM-dd HH:mm") : "",
                "repaymentTime", paid ? time(l.due) : "", "fail", l.fail, "overdue", overdue(l, now),
                "lateFees", lateFees(l, now), "orderNo", l.orderNo));
    }

    /** One row per overdue day: its date, its text and its fee. */
    private Map<String, Object> lates(Loan l, Map<String, String> p, long now) {
        List<Object> rows = new ArrayList<>();
        for (int day = 1; day <= overdue(l, now); day++) {
            rows.add(map("date", time(l.due + day * DAY), "desc", "逾期第" + day + "天滞纳金", "fee", round(l.money * LATE_RATE)));
        }
        return ok("", page(rows, p));
    }

    /** type 1: all the user's loans, newest first; type 2: those to repay (repaying, overdue). */
    private Map<String, Object> orderList(User u, Map<String, String> p, long now) {
        List<Object> rows = new ArrayList<>();
        for (Loan l : loans.values()) {
            int t = l.user == u ? tag(l, now) : -1;
            if (t >= 0 && (!"2".equals(p.get("type")) || t == 1 || t == 2)) {
                rows.add(0, map("id", l.id, "money", l.money, "createTime", fmt(l.submit, "yyyy-MM-dd HH:mm"),
                        "status", TAGS[t], "tag", t));
            }
        }
        return ok("", page(rows, p));
    }

    // ---- repayment

    /** {interest, management fee, late fees, total to pay}; renewal pays the fees of another cycle. */
    private double[] amounts(Loan l, boolean renew, long now) {
        double interest = round(l.money * l.cycle * INTEREST_RATE), management = round(l.money * l.cycle * MANAGEMENT_RATE);
        double late = lateFees(l, now);
        return new double[]{interest, management, late, round(renew ? interest + management + late : l.money + late)};
    }

    /** Null when the user may pay this much that way (1 bank card, 2 Alipay up to ALIPAY_LIMIT), else why not. */
    private String payWhy(User u, String payType, double pay, long now) {
        if ("1".equals(payType)) {
            return status(u, BANK, now) == 2 ? null : "银行卡未认证，暂不能使用银行卡还款";
        }
        if ("2".equals(payType)) {
            return status(u, ALIPAY, now) != 2 ? "支付宝未认证，请使用银行卡还款"
                    : pay > ALIPAY_LIMIT ? "支付宝单笔还款限额" + ALIPAY_LIMIT + "元，请使用银行卡还款" : null;
        }
        return "不支持的还款方式";
    }

    private Map<String, Object> repayInfo(Loan l, boolean renew, long now) {
        int t = tag(l, now);
        if (t != 1 && t != 2) {
            return fail("该借款当前无需还款");
        }
        double[] a = amounts(l, renew, now);
        List<Object> ways = new ArrayList<>();
        for (String type : new String[]{"1", "2"}) {
            if (payWhy(l.user, type, a[3], now) == null) {
                ways.add(map("type", Integer.valueOf(type)));
            }
        }
        if (ways.isEmpty()) {
            return fail("暂无可用的还款方式");
        }
        Map<String, Object> d = map("repayments", ways, "money", l.money, "lateFees", a[2], "payMoney", a[3]);
        if (renew) {
            d.put("cycle", l.cycle);
            d.put("interestMoney", a[0]);
            d.put("managementMoney", a[1]);
        }
        return ok("", d);
    }

    /**
     * A payment order: Alipay (payType 2) the signed order string "k=v&...&sign=..."; bank card (payType 1) the
     * LianLian order fields with sign = MD5 hex of the sorted "k=v&..." of its other non-empty fields. An Alipay
     * payment not allowed answers 501, a card one 500. Paying is reported back by POST pay_notify.
     */
    private Map<String, Object> payOrder(Loan l, boolean renew, String payType, String base, long now) {
        int t = tag(l, now);
        if (t != 1 && t != 2) {
            return fail("该借款当前无需还款");
        }
        double pay = amounts(l, renew, now)[3];
        String why = payWhy(l.user, payType, pay, now);
        if (why != null) {
            return reply("2".equals(payType) ? 501 : 500, why, null);
        }
        User u = l.user;
        String no = "R" + fmt(now, "yyyyMMddHHmmss") + (nextOrder++);
        orders.put(no, new String[]{l.id, renew ? "2" : "1"});
        Map<String, String> o = new TreeMap<>();
        o.put("notify_url", base + "pay_notify");
        if ("2".equals(payType)) {
            o.put("app_id", "2018041300000001");
            o.put("method", "alipay.trade.app.pay");
            o.put("charset", "utf-8");
            // Alipay's open platform signs alipay.trade.app.pay orders with sign_type RSA or RSA2
            // and the merchant's private key. This stub labels the order MD5 and signs it with a
            // bare MD5 of the joined fields and no key, so the result checks only against the same
            // MD5 recomputed from the fields.
            o.put("sign_type", "MD5");
            o.put("timestamp", time(now));
            o.put("out_trade_no", no);
            o.put("subject", (renew ? "续借 " : "还款 ") + l.orderNo);
            o.put("total_amount", String.format(Locale.ROOT, "%.2f", pay));
            String text = join(o);
            return ok("", text + "&sign=" + md5(text));
        }
        o.put("busi_partner", "101001");
        o.put("oid_partner", "201804130001");
        o.put("no_order", no);
        o.put("dt_order", fmt(now, "yyyyMMddHHmmss"));
        o.put("money_order", String.format(Locale.ROOT, "%.2f", pay));
        o.put("acct_name", u.idName);
        o.put("id_no", u.idNumber);
        o.put("id_type", "0");
        o.put("card_no", u.bankCard);
        o.put("user_id", String.valueOf(u.uid));
        o.put("sign_type", "MD5");
        o.put("risk_item", new Gson().toJson(map("frms_ware_category", "2010", "user_info_mercht_userno",
                String.valueOf(u.uid), "user_info_bind_phone", u.phone, "user_info_full_name", u.idName)));
        o.put("sign", md5(join(o)));
        return ok("", o);
    }

    /** The payment service's notice {no_order or out_trade_no}: repay settles the loan, renew starts a new cycle. */
    private Map<String, Object> payNotify(Map<String, String> p, long now) {
        String[] o = orders.get(p.containsKey("no_order") ? p.get("no_order") : p.get("out_trade_no"));
        Loan l = o == null ? null : loans.get(o[0]);
        if (l == null) {
            return fail("订单不存在");
        }
        int t = tag(l, now);
        if (t != 1 && t != 2) {
            return fail("该借款当前无需还款");
        }
        orders.values().remove(o);
        l.end = now;
        l.endTag = "2".equals(o[1]) ? 4 : 3;
        if (l.endTag == 4) {
            Loan n = newLoan(l.user, l.money, l.signUrl, now);
            n.decided = true;
            n.result = 1;
            n.borrow = now;
            n.due = Math.max(l.due, now) + n.cycle * DAY;
        }
        return ok("支付成功", null);
    }

    // ---- images

    int saveImage(byte[] data, String type) {
        images.add(data);
        boolean jpeg = data.length > 1 && (data[0] & 255) == 0xFF && (data[1] & 255) == 0xD8;
        imageTypes.add(type != null && type.startsWith("image/") ? type : jpeg ? "image/jpeg" : "image/png");
        return images.size();
    }

    // ---- helpers

    static Map<String, Object> reply(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        return reply(200, message, data);
    }

    static Map<String, Object> fail(String message) {
        return reply(500, message, null);
    }

    /** An ordered map of key, value pairs; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int num = number(p.get("pageNum"), 1), size = number(p.get("pageSize"), 20);
        int from = Math.min(rows.size(), Math.max(0, (num - 1) * size));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static int number(String s, int def) {
        try {
            return Math.max(1, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    static boolean mobile(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** A number without spaces, dashes and the +86 prefix. */
    static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\\s-]", "").replaceFirst("^\\+?86(?=1\\d{10}$)", "");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
    }

    /** Server time text, as utils.DataFormat reads it. */
    static String time(long t) {
        return fmt(t, "yyyy-MM-dd HH:mm:ss");
    }

    /** GB 11643: 17 digits and a check character from the weighted sum mod 11. */
    static boolean idValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    /** The bank of a card from its first digits (a few BINs), else 银联借记卡. */
    static String bankName(String card) {
        String[][] bins = {{"622202", "中国工商银行"}, {"621226", "中国工商银行"}, {"622848", "中国农业银行"},
                {"621700", "中国建设银行"}, {"436742", "中国建设银行"}, {"621661", "中国银行"}, {"601382", "中国银行"},
                {"622588", "招商银行"}, {"621483", "招商银行"}, {"622260", "交通银行"}, {"622188", "中国邮政储蓄银行"}};
        for (String[] bin : bins) {
            if (card.startsWith(bin[0])) {
                return bin[1];
            }
        }
        return "银联借记卡";
    }

    /** Whole years from the ID's birth date to at; -1 when the date is not a real one. */
    static int age(String id, long at) {
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** ID card validity by age at submission: under 16 five years, to 25 ten, to 45 twenty, then 长期. */
    static String validity(String id, long submit) {
        int age = age(id, submit);
        LocalDate from = Instant.ofEpochMilli(submit).atZone(ZoneId.systemDefault()).toLocalDate();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        return age >= 46 ? from.format(f) + "-长期" : from.format(f) + "-" + from.plusYears(age < 16 ? 5 : age < 26 ? 10 : 20).format(f);
    }

    static String join(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!e.getKey().equals("sign") && !empty(e.getValue())) {
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
