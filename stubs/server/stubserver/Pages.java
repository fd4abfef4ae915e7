// Stand-in for the app's server: the plain HTML pages the app opens (agreements, fee rates, about us) and banner art.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pages {

    private Pages() {
    }

    /** The page of that name (loan_agreement, fee_rate, user_agreement, about_us), or null. */
    static String page(String name) {
        String min = Store.MIN_MONEY + "元", max = Store.MAX_MONEY + "元", cycle = Store.CYCLE + "天";
        String interest = percent(Store.INTEREST_RATE), management = percent(Store.MANAGEMENT_RATE);
        String late = percent(Store.LATE_RATE);
        switch (name) {
            case "fee_rate":
                double fee = 1000 * Store.CYCLE * (Store.INTEREST_RATE + Store.MANAGEMENT_RATE);
                return html("费率说明", "<table border=\"1\" cellpadding=\"6\">"
                        + row("借款金额", min + " - " + max + "（整百）") + row("借款周期", cycle)
                        + row("利息", "每日 " + interest + "，放款时扣除") + row("管理费", "每日 " + management + "，放款时扣除")
                        + row("滞纳金", "逾期每日 " + late + "（按借款金额）")
                        + row("续借", "支付本期利息、管理费及滞纳金，顺延 " + cycle) + "</table>"
                        + p(String.format(Locale.ROOT, "例：借款1000元，%s后应还1000元，放款时扣除利息和管理费共%.2f元，到账%.2f元。",
                        cycle, fee, 1000 - fee)));
            case "loan_agreement":
                return html("借款协议", p("甲方（出借人）：廉正贷平台合作出借方；乙方（借款人）：签署本协议的用户。")
                        + p("一、借款金额为乙方在申请页选择的金额，范围 " + min + " 至 " + max + "，期限 " + cycle + "。")
                        + p("二、借款利息按每日 " + interest + "计收，平台管理费按每日 " + management + "计收，均于放款时一次扣除。")
                        + p("三、乙方应于到期日前足额还款；逾期的，每日按借款金额的 " + late + "计收滞纳金。")
                        + p("四、乙方可在到期前申请续借，支付本期利息、管理费及滞纳金后顺延一个借款周期。")
                        + p("五、乙方在签名区签名即表示已阅读并同意本协议全部条款。"));
            case "user_agreement":
                return html("用户注册协议", p("一、用户以本人手机号注册，并对账号和密码的安全负责。")
                        + p("二、用户提交的身份、银行卡、运营商和支付宝信息仅用于借款审核。")
                        + p("三、同一账号同时只能在一台设备登录，新的登录会使其他设备退出。")
                        + p("四、用户应按时还款，逾期超过" + Store.BLACK_DAYS + "天的将暂停借款服务。"));
            case "about_us":
                return html("关于我们", p("廉正贷：实名、银行卡、运营商、支付宝四项认证后即可获得最高 " + Store.CREDIT
                        + "元额度，" + cycle + "一期，按日计息。") + p("客服电话：400-000-0000（工作日 9:00-18:00）"));
            default:
                return null;
        }
    }

    private static String percent(double rate) {
        return String.format(Locale.ROOT, "%.2f%%", rate * 100);
    }

    private static String row(String key, String value) {
        return "<tr><td>" + key + "</td><td>" + value + "</td></tr>";
    }

    private static String p(String text) {
        return "<p>" + text + "</p>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** A w x h PNG shading from colour a (left) to b (right), for the home banners. */
    static byte[] banner(int w, int h, int a, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        for (int shift = 16; shift >= 0; shift -= 8) {
                            int ca = a >> shift & 255, cb = b >> shift & 255;
                            z.write(ca + (cb - ca) * x / Math.max(1, w - 1));
                        }
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
