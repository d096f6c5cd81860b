/*
 * Declares a BaseModel subclass that adds no members or behavior.
 */
package com.quabemex.ygw.model

class GoodsSharedModel : BaseModel()
