/*
 * Iterates over the result of one execution of a cached statement and holds that statement's
 * in-use count until close, which also runs by itself once next reaches the end. Column positions
 * are 1-based. Most getters rethrow SQLException as Error, but getDate, getClob and getArray throw
 * it unchanged.
 */
package com.ibm.bluej.commonutil.sql;

import com.ibm.bluej.commonutil.MutableDouble;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SqlReader {

  private ResultSet rs;
  private CachedStatement cachedStatement;

  /**
   * Executes the query at once; selectReader calls this after binding, while it holds the
   * statement's lock.
   */
  protected SqlReader(CachedStatement cachedStatement) throws SQLException {
    this.cachedStatement = cachedStatement;
    rs = cachedStatement.ps.executeQuery();
  }

  public boolean next() {
    // After close, rs is null, so calling next again past the end just returns false.
    if (rs == null) {
      return false;
    }
    boolean more = false;
    try {
      more = rs.next();
    }
    catch (SQLException se) {
      throw new Error(se);
    }

    if (!more) {
      close();
    }

    return more;
  }

  /**
   * Clearing rs makes repeat calls do nothing, so inUse drops exactly once per reader; errors
   * while closing the result set are ignored.
   */
  public void close() {
    if (rs != null) {
      try {rs.close();} catch (SQLException se) {}
      cachedStatement.inUse--;
      cachedStatement = null;
      rs              = null;
    }
  }

  /**
   * Dispatches on the exact class. Integer, Long and Double come back boxed, and any unlisted
   * class is deserialized by getObject.
   */
  public Object getByClass(Class c, int pos) {
    if (c == String.class) {
      return getString(pos);
    } else if (c == Integer.class) {
      return getInt(pos);
    } else if (c == Long.class) {
      return getLong(pos);
    } else if (c == Double.class) {
      return getDouble(pos);
    } else if (c == byte[].class) {
      return getBytes(pos);
    } else if (c == MutableDouble.class) {
    	return new MutableDouble(getDouble(pos));
    } else {
      return getObject(pos);
    }
  }

  public String getString(int pos) {
    try {
      return rs.getString(pos);
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }

  public long getLong(int pos) {
    try {
      return rs.getLong(pos);
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }

  public int getInt(int pos) {
    try {
      return rs.getInt(pos);
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }

  public double getDouble(int pos) {
    try {
      return rs.getDouble(pos);
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }

  public byte[] getBytes(int pos) {
    try {
      Blob b = rs.getBlob(pos);
      // Reads the whole blob, starting at position 1, with its length cast to int.
      return b.getBytes(1, (int) b.length());
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }
  
  public Blob getBlob(int pos) {
    try {
      return rs.getBlob(pos);
    }
    catch (SQLException se) {
      throw new Error(se);
    }
  }

  /**
   * Reverses the serialization done in Sql.bindIn; any failure, including an unknown class,
   * becomes an Error.
   */
  public Object getObject(int pos) {
    try {
      Blob b = rs.getBlob(pos);
      byte[] bytes = b.getBytes(1, (int) b.length());
      ObjectInputStream ois = 
          new ObjectInputStream(new ByteArrayInputStream(bytes));
      return ois.readObject();
    }
    catch (Exception se) {
      throw new Error(se);
    }
  }

  public boolean getBoolean(int pos) {
    try {
      return rs.getBoolean(pos);
    } catch (Exception e) {
      throw new Error(e);
    }    
  }
  
  public Date getDate(int pos) throws SQLException {
    return rs.getDate(pos);
  }
  public Clob getClob(int pos) throws SQLException {
    return rs.getClob(pos);
  }

  public Array getArray(int pos) throws SQLException {
    return rs.getArray(pos);
  }

  
}
