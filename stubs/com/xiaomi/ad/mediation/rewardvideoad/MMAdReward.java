package com.xiaomi.ad.mediation.rewardvideoad;

/**
 * Stand-in for the Xiaomi ad mediation SDK (an ad service): the reward a watched video grants.
 * The callers read nothing from it.
 */
public class MMAdReward {
}
