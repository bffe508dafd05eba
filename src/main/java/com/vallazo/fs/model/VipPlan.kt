/*
 * Describes a purchasable VIP plan; integer flags such as IsDefault count as true only when equal
 * to 1.
 */
package com.vallazo.fs.model

data class VipPlan(
    var planId: Long,
    var name: String,
    var price: Int,
    var PlanType: Int,
    var Period: Int,
    var PeriodType: Int,
    var IsActive: Int,
    var ProductId: String,
    var SortOrder: Int,
    var IsDefault: Int,
) {
    val isDefaultPlan: Boolean
        get() {
            return IsDefault == 1
        }
}
