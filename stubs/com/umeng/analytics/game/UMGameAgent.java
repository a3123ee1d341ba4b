/* Stand-in for Umeng game analytics (not rebuilt), recording as MobclickAgent does. */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

    /**
     * Unlike Umeng's SDK, which starts its game analytics here, this stub only logs the package
     * name and sends nothing.
     */
    public static void init(Context context) {
        record("init", context.getPackageName());
    }

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void pay(double money, double coin, int source) {
        record("pay", money, coin, source);
    }

    public static void buy(String item, int number, double price) {
        record("buy", item, number, price);
    }

    public static void setPlayerLevel(int level) {
        record("setPlayerLevel", level);
    }
}
