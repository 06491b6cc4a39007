/*
 * Holds one location report as strings. id defaults to 0 and every other field to an empty string,
 * and the secondary constructor fills every field except id.
 */
package com.ralrano.trackingapp.Model

class LocationModel() {

     var id = 0
     var lat = ""
     var long = ""
     var speed = ""
     var imei = ""
     var alt = ""
     var dir = ""
     var date = ""
     var acc = ""

     constructor(
          lat: String,
          long: String,
          speed: String,
          imei: String,
          alt: String,
          dir: String,
          date: String,
          acc: String,
     ) : this() {

          this.lat = lat
          this.long = long
          this.speed = speed
          this.imei = imei
          this.alt = alt
          this.dir = dir
          this.date = date
          this.acc = acc
     }

}
