// Stand-in for Google ads' reward of a watched video: its type and amount.
package com.google.android.gms.ads.reward;

public final class RewardItem {
    public final String type;
    public final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
