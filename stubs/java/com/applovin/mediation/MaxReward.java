// Stand-in for AppLovin MAX (an ad service): the reward of a watched video.
package com.applovin.mediation;

public class MaxReward {
}
