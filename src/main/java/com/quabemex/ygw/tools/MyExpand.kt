package com.quabemex.ygw.tools

import com.example.xutils.tools.KeepDecimalPlaces

/**
 * Adds 4e-6 before rounding so values stored just under a boundary, like 2.4999999, round as
 * intended.
 */
fun Float.onFormat(i: Int, doOpen: Boolean) = (4e-6 + this).KeepDecimalPlaces(i, round = doOpen)
fun Double.onFormat(i: Int, doOpen: Boolean) = (4e-6 + this).KeepDecimalPlaces(i, round = doOpen)
