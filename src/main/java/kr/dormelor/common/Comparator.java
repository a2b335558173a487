/*
 * Declares a single comparison of two untyped objects, returning an int.
 */
package kr.dormelor.common;

public interface Comparator {
  
  int compare(Object lhs, Object rhs);

}
