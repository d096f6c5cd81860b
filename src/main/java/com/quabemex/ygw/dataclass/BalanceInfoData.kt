/*
 * A serializable holder for a user's balance figures, each stored as a Float amount.
 */
package com.quabemex.ygw.dataclass

import java.io.Serializable

data class BalanceInfoData(
    var shareAmount:Float,//分享收益
    var shareShopAmount:Float,//门收益
    var totalAmount:Float,//可提现金额
    var bonusAmount:Float,//投资基金
    var businessIncomeAmount:Float//微商城
):Serializable
