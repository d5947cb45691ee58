/*
 * Declares an empty interface with no methods, usable as a common marker type.
 */
package com.ralbenia.elcloud.rdp.orders;

public interface Order  {

}
