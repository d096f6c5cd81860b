/*
 * Parses a JSON string; on failure it prints the stack trace and returns an empty JSONObject.
 */
package com.example.xutils.tools

import org.json.JSONObject

object MyJsonObject
{
    fun onInit(strJson : String) : JSONObject
    {
        return try
        {
            JSONObject(strJson)
        } catch (e : Exception)
        {
            e.printStackTrace()
            JSONObject()
        }
    }
}
