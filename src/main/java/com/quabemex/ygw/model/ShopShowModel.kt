/*
 * Empty model that adds nothing to what BaseModel provides.
 */
package com.quabemex.ygw.model

class ShopShowModel : BaseModel()
