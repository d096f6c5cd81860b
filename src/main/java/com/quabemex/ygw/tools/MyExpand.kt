package com.quabemex.ygw.tools

import com.example.xutils.tools.KeepDecimalPlaces

/**
 * Adds 4e-6 before rounding so values stored just under a boundary, like 2.4999999, round as
 * intended.
 */
fun Float.onFormat(digit: Int, pattern: Boolean) = (4e-6 + this).KeepDecimalPlaces(digit, pattern = pattern)
fun Double.onFormat(digit: Int, pattern: Boolean) = (4e-6 + this).KeepDecimalPlaces(digit, pattern = pattern)
