package com.ibm.bluej.commonutil.sql;

import com.ibm.bluej.commonutil.FileUtil;

import java.sql.DriverManager;

public class Example {

  public static void main(String[] args) throws Exception {
    // The JDBC URL comes from the setting sql.url (an H2 database in memory by default); the test
    // table is made from the schema in the resources.
    Sql.newConnection("example", DriverManager.getConnection(System.getProperty("sql.url", "jdbc:h2:mem:example")));
    Sql.update(FileUtil.readResourceAsString("com/ibm/bluej/commonutil/sql/example.sql"));
    // With no question mark the insert gets " VALUES (?)" appended, one placeholder per comma, so
    // one bound value here fills the single column.
    Sql.insert("insert into test (data)", "lala");
    SqlReader rec = Sql.selectReader("select data from test");
    while (rec.next()) {
      System.out.println(rec.getString(1));
    }
  }

}
