/*
 * Reads a province, city and district hierarchy from a SQLite database bundled as a raw resource.
 * Each query method first calls openDatabase, which copies the resource into the app data
 * directory when it is absent and then opens it. The method maps every row into a ProvinceData,
 * with a GBK-decoded name from the third column and the value of the code column, and then closes
 * the cursor and the database. Cities are selected by a province code and districts by a city code
 * through the pcode column, so the codes from one level feed the query of the next.
 */
package com.example.xutils.dialog.address

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.example.xutils.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.nio.charset.Charset

object MyProvince {
    //  得到所有省的列表数据
    fun getProvince(context: Context): List<ProvinceData> {
        val list: MutableList<ProvinceData> = ArrayList()
        val database: SQLiteDatabase?
        var cursor: Cursor? = null

        database = openDatabase(context)
        try {
            // Rows are read with do/while starting at the first row. On an empty result
            // moveToFirst returns false and getBlob throws, and the catch turns this into an empty
            // list.
            cursor = database!!.rawQuery("select * from province", null)
            cursor.moveToFirst()
            do {

                // Column 2 is read by position and its bytes are decoded as GBK, while the code is
                // looked up by column name. If a row fails, the rows read before it are still
                // returned.
                val data = ProvinceData(
                    String(
                        cursor.getBlob(2),
                        charset = Charset.forName("gbk")
                    ),
                    cursor.getString(cursor.getColumnIndex("code"))
                )
                list.add(data)
            } while (cursor.moveToNext())

        } catch (ex: Exception) {

            ex.printStackTrace()
        }
        // The cursor and the database are closed on each call, so no connection outlives the
        // method. When the database could not be opened, the list comes back empty.
        cursor?.close()
        database?.close()
        return list
    }

    //  得到每个省里面的市列表数据
    fun getCity(context: Context, strCode: String): List<ProvinceData> {
        val list: MutableList<ProvinceData> = ArrayList()
        val database: SQLiteDatabase?
        var cursor: Cursor? = null

        database = openDatabase(context)
        try {
            // strCode is bound as a selection argument rather than placed into the SQL text. A
            // code with no matching rows gives an empty list.
            cursor = database!!.rawQuery("select * from city where pcode=?", arrayOf(strCode))

            cursor.moveToFirst()
            do {

                val data = ProvinceData(
                    String(
                        cursor.getBlob(2),
                        charset = Charset.forName("gbk")
                    ),
                    cursor.getString(cursor.getColumnIndex("code"))
                )
                list.add(data)
            } while (cursor.moveToNext())


        } catch (ex: Exception) {

            ex.printStackTrace()
        }


        cursor?.close()
        database?.close()
        return list
    }

    //  得到每个市里面的区列表数据
    fun getArea(context: Context, strCode: String): List<ProvinceData> {
        val list: MutableList<ProvinceData> = ArrayList()
        val database: SQLiteDatabase?
        var cursor: Cursor? = null

        //  建立数据库对象
        database = openDatabase(context)
        try {
            // This uses the same read loop as getCity, one level down: strCode is a city code and
            // the rows are its districts.
            cursor = database!!.rawQuery("select * from district where pcode=?", arrayOf(strCode))

            cursor.moveToFirst()
            do {

                val data = ProvinceData(
                    String(
                        cursor.getBlob(2),
                        charset = Charset.forName("gbk")
                    ),
                    cursor.getString(cursor.getColumnIndex("code"))
                )
                list.add(data)
            } while (cursor.moveToNext())


        } catch (ex: Exception) {

            ex.printStackTrace()
        }


        cursor?.close()
        database?.close()
        return list
    }

    //将res/raw下的city数据库复制到应用数据目录（city_cn.s3db）并打开
    fun openDatabase(context: Context): SQLiteDatabase? {
        //建立一个初始化数据库的路径：应用的数据目录（/data/data/<package>/city_cn.s3db）
        val file_path = context.applicationInfo.dataDir + "/city_cn.s3db"
        try {
            // The raw resource is copied only the first time, into a temporary file that takes the
            // database's name once the copy is complete, so a copy that fails partway is made again
            // on the next call. After that the existing file is reused as it is.
            if (!File(file_path).exists()) {
                // Streams the resource in 1024-byte chunks. read returns -1 at the end of the
                // stream, which ends the loop.
                val fin = context.resources.openRawResource(R.raw.city)

                val fout = FileOutputStream("$file_path.tmp")
                val buffer = ByteArray(1024)
                var length = fin.read(buffer)
                while (length > 0) {
                    fout.write(buffer, 0, length)
                    fout.flush()
                    length = fin.read(buffer)
                }
                fout.close()
                fin.close()
                File("$file_path.tmp").renameTo(File(file_path))
            }
            // Opens the file for reading and writing on every call. The caller owns the returned
            // connection and must close it, as the three query methods do.
            return SQLiteDatabase.openOrCreateDatabase(file_path, null)
        } catch (ex: FileNotFoundException) {
            Log.e("cc", "File not found")
            ex.printStackTrace()
        } catch (e: IOException) {
            Log.e("cc", "IO exception")
            e.printStackTrace()
        } catch (e: Exception) {
            Log.e("cc", "exception " + e.toString())
        }
        // Reached only after one of the catches has handled the failure, so callers must handle a
        // null result.
        return null
    }

    /**
     * Because it is Serializable, an instance can be placed in a Bundle or an Intent extra. title
     * and code stay mutable after construction.
     */
    data class ProvinceData(var title: String, var code: String) : Serializable

}
