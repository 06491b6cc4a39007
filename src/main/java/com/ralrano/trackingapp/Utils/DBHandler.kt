/*
 * Stores location fixes in a local SQLite table and reads or deletes them again. SQLiteOpenHelper
 * runs onCreate to build the table the first time the database is opened. insertLocationData
 * writes one LocationModel per row, getLocationData reads every row back into models, and
 * deleteLocationDetails removes a row by its generated id. Every model field except id is kept as
 * text.
 */
package com.ralrano.trackingapp.Utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import android.widget.Toast
import com.ralrano.trackingapp.Model.LocationModel
import com.ralrano.trackingapp.Utils.App.Companion.showLog

/**
 * These schema names are shared by onCreate, the insert and the cursor reads. onCreate only runs
 * when the database file does not yet exist and the version stays 1, so renaming a column here
 * does not change a table that is already installed.
 */
val DATABASE_NAME = "TrackApp"
val DATABASE_VERSION = 1
val TABLE_NAME = "trackdata"
val COL_ID = "id"
val COL_LAT = "lat"
val COL_LONG = "long"
val COL_SPEED = "speed"
val COL_IMEI = "imei"
val COL_DIR = "dir"
val COL_DATE = "date"
val COL_ACC = "acc"


class DBHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
     var context: Context = context

    override fun onCreate(db: SQLiteDatabase?) {
        // Only id is typed, and AUTOINCREMENT assigns it. Every other column is nullable TEXT, so
        // values such as lat and speed are stored and read back as strings.
        db?.execSQL("CREATE TABLE $TABLE_NAME (" +
                "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$COL_LAT TEXT NULL," +
                "$COL_LONG TEXT NULL," +
                "$COL_SPEED TEXT NULL, " +
                "$COL_IMEI TEXT NULL," +
                "$COL_DIR TEXT NULL," +
                "$COL_DATE TEXT NULL," +
                "$COL_ACC TEXT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        TODO("Not yet implemented")
    }

    fun insertLocationData(loc:LocationModel){
        val db = this.writableDatabase
        val cv = ContentValues()
        cv.put(COL_LAT,loc.lat)
        cv.put(COL_LONG,loc.long)
        cv.put(COL_SPEED,loc.speed)
        cv.put(COL_IMEI,loc.imei)
        cv.put(COL_DIR,loc.dir)
        cv.put(COL_DATE,loc.date)
        cv.put(COL_ACC,loc.acc)

       try {
           // insert returns the new row id, or -1 when SQLite rejects the row without throwing.
           // Both outcomes are reported only through logs and toasts, and the method returns Unit
           // either way.
           var result = db.insert(TABLE_NAME,null,cv)

           if(result == -1L)
               showLog("DBHandler","Error!!")
           else
           {
               Toast.makeText(context,"Data store offline Success..",Toast.LENGTH_SHORT).show()
               showLog("DBHandler", "Success")
           }
       }
       catch (e:Exception)
       {
           Toast.makeText(context,"Error= "+e,Toast.LENGTH_SHORT).show()
           Log.e(ContentValues.TAG, "Insert Error!!1")
       }
    }

    fun getLocationData(mCtx:Context):ArrayList<LocationModel>{
        val q = "SELECT * FROM $TABLE_NAME"
        val cursor = this.readableDatabase.rawQuery(q,null)
        var locationList: ArrayList<LocationModel> = ArrayList()
        // On an empty table the loop is skipped and an empty list is returned. Rows come back in
        // whatever order the query yields, since there is no ORDER BY.
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val location = LocationModel()
                // Columns are looked up by name on every row, so this mapping does not depend on
                // the column order in the CREATE statement.
                location.id = cursor.getInt(cursor.getColumnIndex(COL_ID))
                location.lat = cursor.getString(cursor.getColumnIndex(COL_LAT))
                location.long = cursor.getString(cursor.getColumnIndex(COL_LONG))
                location.speed = cursor.getString(cursor.getColumnIndex(COL_SPEED))
                location.imei = cursor.getString(cursor.getColumnIndex(COL_IMEI))
                location.dir = cursor.getString(cursor.getColumnIndex(COL_DIR))
                location.date= cursor.getString(cursor.getColumnIndex(COL_DATE))
                location.acc = cursor.getString(cursor.getColumnIndex(COL_ACC))
                locationList.add(location)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return locationList
    }

    /**
     * Returns true whenever execSQL does not throw, including when no row has that id. For
     * example, deleting id 5 from a table that holds only ids 1 and 2 still returns true.
     */
    fun deleteLocationDetails(id: Int):Boolean {
        val q = "DELETE FROM $TABLE_NAME WHERE $COL_ID= $id"
        val db = this.writableDatabase
        var result = false
        try {
            db.execSQL(q)
            result = true
        } catch (e: Exception) {
            showLog("DBHandler", "Error Deleting")
        }

        return result
    }

}
