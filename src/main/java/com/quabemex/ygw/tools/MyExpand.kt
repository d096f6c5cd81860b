/*
 * Adds 4e-6 to Float and Double values, then rounds them through KeepDecimalPlaces.
 */
package com.quabemex.ygw.tools

import com.example.xutils.tools.KeepDecimalPlaces

fun Float.onFormat(digit: Int, round: Boolean) = (4e-6 + this).KeepDecimalPlaces(digit, round = round)
fun Double.onFormat(digit: Int, round: Boolean) = (4e-6 + this).KeepDecimalPlaces(digit, round = round)
