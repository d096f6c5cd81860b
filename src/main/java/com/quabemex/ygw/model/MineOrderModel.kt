/*
 * Maps order states to integer codes, running from -1 for NORMAL up to 8.
 */
package com.quabemex.ygw.model

class MineOrderModel {

    enum class MineOrderType(var value: Int) {
        NORMAL(-1),
        DAIFUKUAN(0),
        DAIZHIFU_GUANBI(1),
        DAIFAHUO(2),
        DAISHOUHUO(3),
        YISHOUHUO(4),
        DAIPINGJIA(5),
        SHENQING_TUIKUAN(6),
        TUIKUAN_WANCHENG(7),
        WANCHNEG(8)
    }
}
