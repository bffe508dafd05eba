/*
 * Mutable holder of an introduction text and an Int reward type, compared by value.
 */
package com.vallazo.fs.model

data class RecommendationReward(var rewardIntroduction: String, var rewardType: Int)
