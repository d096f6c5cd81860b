/*
 * Null-tolerant readers for JSONObject and JSONArray. Each keyed getter first asks onKeyIsNotNull
 * whether the key holds a usable value. If it does not, the getter returns a default: 0, an empty
 * string, or a new empty JSONArray or JSONObject. This means a missing or JSON-null field gives
 * the caller a default instead of null.
 */
package com.example.xutils.tools

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.onGetString(key : String) : String
{
     var result = ""

    if (this.onKeyIsNotNull(key))
    {
        try
        {
            result = this.optString(key)
        } catch (e : Exception)
        {

        }
    }

    return result
}

fun JSONObject.onGetInt(key : String,defaultValue : Int = 0) : Int
{
    var result = defaultValue

    if (this.onKeyIsNotNull(key))
    {
        try
        {
            // optInt also parses numeric strings, so "12" yields 12 and a non-numeric string
            // yields defaultValue.
            result = this.optInt(key, defaultValue)
        } catch (e : Exception)
        {

        }
    }

    return result
}

fun JSONObject.onGetLong(key : String,defaultValue : Long = 0L) : Long
{
    var result = defaultValue

    if (this.onKeyIsNotNull(key))
    {
        try
        {
            result = this.optLong(key, defaultValue)
        } catch (e : Exception)
        {

        }
    }

    return result
}

fun JSONObject.onGetFloat(key : String,defaultValue : Double = 0.0) : Float
{
    if (this.onKeyIsNotNull(key))
    {
        try
        {
            return this.optDouble(key, defaultValue).toFloat()
        } catch (e : Exception)
        {

        }
    }

    return defaultValue.toFloat()
}

fun JSONObject.onGetDouble(key : String,defaultValue : Double = 0.0) : Double
{
    var result = defaultValue

    if (this.onKeyIsNotNull(key))
    {
        try
        {
            result = this.optDouble(key, defaultValue)
        } catch (e : Exception)
        {

        }
    }

    return result
}

fun JSONObject.onGetJsonArray(key : String) : JSONArray
{
    // A key holding something other than an array also falls back. The new JSONArray is not
    // attached to this object, so adding to it leaves this object unchanged.
    if (this.onKeyIsNotNull(key) && this.optJSONArray(key) != null)
    {
        try
        {
            return this.optJSONArray(key)!!
        } catch (e : Exception)
        {

        }
    }

    return JSONArray()
}

fun JSONObject.onGetJsonObject(key : String) : JSONObject
{
    if (this.onKeyIsNotNull(key) && this.optJSONObject(key) != null)
    {
        try
        {
            return this.optJSONObject(key)!!
        } catch (e : Exception)
        {

        }
    }

    return JSONObject()
}

fun JSONArray.onGetJsonObjectForArray(position : Int) : JSONObject
{
    // An index at or past the end, or an element that is not an object, yields a new empty
    // JSONObject.
    if (this.length() > position && this[position] != null)
    {
        return try
        {
            this.getJSONObject(position)
        } catch (e : Exception)
        {
            JSONObject()
        }
    }

    return JSONObject()
}

fun JSONObject.onKeyIsNotNull(key : String) : Boolean
{
    return try
    {
        // JSON null's toString is "null", so it counts as absent. Blank strings and the literal
        // texts "null" and "NULL" also count as absent.
        return this.opt(key) != null && !this.opt(key).toString().isBlank() && this.opt(key).toString() != "null" && this.opt(key).toString() != "NULL"

    } catch (e: java.lang.Exception)
    {
        e.printStackTrace()
        false
    }
}
