/*
 * Extends Result with a nullable RecommendationReward payload that stays null until assigned.
 */
package com.vallazo.fs.result

import com.vallazo.fs.model.RecommendationReward

class ResultRecommendationReward: Result() {
    var data: RecommendationReward? = null
}
