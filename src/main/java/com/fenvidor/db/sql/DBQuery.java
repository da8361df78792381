/*
 * Declares a public class in the SQL package that has no fields or methods.
 */
package com.fenvidor.db.sql;

public class DBQuery {

}
