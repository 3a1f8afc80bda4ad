package com.ibm.bluej.commonutil.sql;

public class Example {

  public static void main(String[] args) throws Exception {
    // With no question mark the insert gets " VALUES (?)" appended, one placeholder per comma, so
    // one bound value here fills the single column.
    Sql.insert("insert into test (data)", "lala");
    SqlReader rec = Sql.selectReader("select data from test");
    while (rec.next()) {
      System.out.println(rec.getString(1));
    }
  }

}
