/*
 * Holds one cached PreparedStatement with its creation time, its use count and the number of
 * callers holding it; rank is uses per second of age, which Sql's eviction compares.
 */
package com.ibm.bluej.commonutil.sql;

import java.sql.PreparedStatement;

class CachedStatement {
  static final double HIGH_RANK = 1e6;
  PreparedStatement ps;
  long creation_date;
  int used;
  int inUse;

  CachedStatement(PreparedStatement ps, long creation_date, int used) {
    this.ps = ps;
    this.creation_date = creation_date;
    this.used = used;
    this.inUse = 1;
  }

  double rank(long sysdate) {
      if (sysdate == creation_date) {
          return HIGH_RANK;
      }
      return 1000.0 * used / (sysdate - creation_date);
  }
}
