/*
 * Billing stand-in for WeChat Pay and Alipay (the real payment services can't be had): every payment
 * answers unpaid. Only test code sets paid.
 */
package stubs.server;

public class Billing {
    public static volatile boolean paid = false;

    static boolean pay(String channel, double amount, String what) {
        System.out.println("[billing] " + channel + " " + amount + " for " + what + ": " + (paid ? "paid" : "unpaid"));
        return paid;
    }
}
