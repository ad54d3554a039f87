/*
 * Groups time stamps under their token time in a TreeMap, so iteration starts earliest, and equal
 * times share one list.
 */
package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Time stamps by their trusted time, earliest first.
 */
class TimeStampTimes extends TreeMap<Date, List<XAdESTimeStamp>> {

  void putTS(Date time, XAdESTimeStamp timeStamp) {
    computeIfAbsent(time, t -> new ArrayList<XAdESTimeStamp>()).add(timeStamp);
  }
}
